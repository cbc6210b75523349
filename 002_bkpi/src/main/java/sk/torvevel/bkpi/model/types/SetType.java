/*
 * Gives each declared set from the clause model a basic type named after it, with equality by set
 * name rather than object identity, so two SetType objects for sets of the same name are equal.
 * Compatibility and subtyping also accept GenericType, and replace prints diagnostic lines to
 * standard output before using the inherited replace.
 */
package sk.torvevel.bkpi.model.types;

import sk.torvevel.bkpi.model.clause.Set;

public class SetType extends BasicType{
    private Set  set;

    public SetType(Set set) {
        super(set.name());
        this.set = set;
    }

    public Set set() {
        return set;
    }

    @Override
    public boolean isCompatibile(Type type) {
        return isEqual(type) || (type instanceof GenericType);
    }

    @Override
    public boolean isEqual(Type type) {
        if(type instanceof SetType) return ((SetType) type).set.name().equals(this.set.name());
        return false;
    }

    @Override
    public boolean isSubtype(Type type) {
        return (type instanceof GenericType) || this.isEqual(type);
    }


    @Override
    public Type replace(Type type, Type replacement) {
        System.out.println(this + " replace test " + type +" by " + replacement + " :" + isEqual(type));
        if(isEqual(type))  System.out.println("and da result is: " + super.replace(type, replacement));
        return super.replace(type, replacement);
    }
}
