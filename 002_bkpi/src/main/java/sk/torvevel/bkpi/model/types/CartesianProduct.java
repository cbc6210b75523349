/*
 * Represents the pair type first x second and answers each Type query part by part. Equality,
 * compatibility and subtyping need the other type to be a product whose two parts pass the same
 * test; the latter two also accept a GenericType. Instances come from instance, which TypeBuilder
 * calls, and which turns a product of two power sets into a power set of the product of their
 * bases. resolveType and inference walk both parts in parallel, and replace rebuilds a product
 * only when a part changed.
 */
package sk.torvevel.bkpi.model.types;

public final class CartesianProduct extends Type {
    private Type first;
    private Type second;

    public static Type instance(Type first, Type second) {
        if ((first instanceof PowerSet) && (second instanceof PowerSet)) {
            // PowerSet(BOOL) with PowerSet(STRING) gives PowerSet(BOOL x STRING); BOOL with
            // PowerSet(STRING) stays a plain product. The bases are joined directly, so only the
            // outer level is folded.
            return new PowerSet(new CartesianProduct(((PowerSet) first).baseType(), ((PowerSet) second).baseType()));
        } else return new CartesianProduct(first, second);
    }

    /**
     * Package-private and null-checked, so every product has two non-null parts.
     */
    CartesianProduct(Type first, Type second) {
        if (first == null) throw new NullPointerException("First type is null");
        if (second == null) throw new NullPointerException("Second type is null");
        this.first = first;
        this.second = second;
    }

    public Type first() {
        return first;
    }

    public Type second() {
        return second;
    }

    @Override
    public boolean isEqual(Type typ) {
        if (!(typ instanceof CartesianProduct)) return false;
        return first.isEqual(((CartesianProduct) typ).first) && second.isEqual(((CartesianProduct) typ).second);
    }

    @Override
    public final boolean isCompatibile(Type typ) {
        if (typ instanceof CartesianProduct)
            return first.isCompatibile(((CartesianProduct) typ).first) && second.isCompatibile(((CartesianProduct) typ).second);
        else return (typ instanceof GenericType);
    }

    @Override
    public boolean isSubtype(Type type) {
        if (type instanceof CartesianProduct)
            return first.isSubtype(((CartesianProduct) type).first) && second.isSubtype(((CartesianProduct) type).second);
        else return type instanceof GenericType;
    }

    @Override
    public void resolveType(Type typ) {
        // The inherited step records this product into a TypeResolver argument; a TypeResolver is
        // a GenericType, so the check below does not throw for it.
        super.resolveType(typ);
        if (typ instanceof CartesianProduct) {
            first.resolveType(((CartesianProduct) typ).first);
            second.resolveType(((CartesianProduct) typ).second);
        } else if (!(typ instanceof GenericType)) throw new TypeCheckException("incompatibile types");
    }

    @Override
    public boolean containsGenricType() {
        return (first.containsGenricType())||(second.containsGenricType());
    }

    @Override
    public boolean contains(Type type) {
        // BOOL x (BOOL x STRING) contains itself, BOOL x STRING, BOOL and STRING.
        return this.isEqual(type)
                || first.contains(type)
                || second.contains(type);
    }

    @Override
    public Type inference(Type type) {
        // The inferred parts are joined through TypeBuilder, so two inferred power sets are folded
        // again into one power set.
        if (type instanceof CartesianProduct)
            return TypeBuilder.CartesianProduct(first.inference(((CartesianProduct) type).first), second
                    .inference(((CartesianProduct) type).second));
        if(type instanceof GenericType)
            return this;
        throw new TypeCheckException("union faild");
    }

    @Override
    public Type replace(Type type, Type replacement) {
        if (this.isEqual(type)) return replacement;
        else {
            Type newFirst = first.replace(type, replacement);
            Type newSecond = second.replace(type, replacement);

            // Returning the same object when neither part changed lets PowerSet.replace, which
            // tests its base with !=, see that nothing changed.
            if (newFirst == first && newSecond == second) return this;
            else {
                System.out.println("create new CartesianProduct: " + TypeBuilder.CartesianProduct(newFirst, newSecond));
                return TypeBuilder.CartesianProduct(newFirst, newSecond);
            }
        }
    }

    @Override
    public String toString() {
        // Nested products are parenthesised, so (BOOL x STRING) x BOOL and BOOL x (STRING x BOOL)
        // print differently.
        String firstText = first instanceof CartesianProduct ? "(" + first + ")" : first.toString();
        String secondText = second instanceof CartesianProduct ? "(" + second + ")" : second.toString();
        return firstText + " x " + secondText;
    }
}
