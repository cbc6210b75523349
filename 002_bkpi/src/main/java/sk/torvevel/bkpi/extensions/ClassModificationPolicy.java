/*
 * Holds a fixed set of modification rules for one class: separate rules for methods, attributes
 * and constructors, plus the class name they apply to. There are no setters, so the values never
 * change after construction. Objects built without a name get "#GLOBAL", and the no-argument
 * constructor also sets all three rules to free.
 */
package sk.torvevel.bkpi.extensions;

public class ClassModificationPolicy {

  private String ClassName;
  private ClassElementModificationPolicy method_policy;
  private ClassElementModificationPolicy atribute_policy;
  private ClassElementModificationPolicy constructor_policy;


  public ClassModificationPolicy() {
    this.method_policy = ClassElementModificationPolicy.free;
    this.atribute_policy = ClassElementModificationPolicy.free;
    this.constructor_policy = ClassElementModificationPolicy.free;
    this.ClassName = "#GLOBAL";
  }

  /**
   * Same as the named constructor below, with the name fixed to "#GLOBAL".
   */
  public ClassModificationPolicy(ClassElementModificationPolicy method_policy, ClassElementModificationPolicy atribute_policy, ClassElementModificationPolicy constructor_policy) {
    this.method_policy = method_policy;
    this.atribute_policy = atribute_policy;
    this.constructor_policy = constructor_policy;
    ClassName = "#GLOBAL";
  }

  public ClassModificationPolicy(String ClassName, ClassElementModificationPolicy method_policy, ClassElementModificationPolicy atribute_policy, ClassElementModificationPolicy constructor_policy) {
    this.ClassName = ClassName;
    this.method_policy = method_policy;
    this.atribute_policy = atribute_policy;
    this.constructor_policy = constructor_policy;
  }

  public String getClassName() {
    return ClassName;
  }

  public ClassElementModificationPolicy getMethodPolicy() {
    return method_policy;
  }

  public ClassElementModificationPolicy getAtributePolicy() {
    return atribute_policy;
  }

  public ClassElementModificationPolicy getConstructorPolicy() {
    return constructor_policy;
  }
}
