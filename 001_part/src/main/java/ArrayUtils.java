import java.util.Arrays;

public class ArrayUtils {
    /**
     * Nesting is judged by the first element alone; an empty array comes back unchanged.
     */
    public static <T> T[] initialiseArray(T[] a, T initVal) {
        // Recurse into nested arrays, fill the innermost ones
        if (a.length > 0 && a[0] instanceof Object[]) {
            for (Object o : a) {
                initialiseArray((T[])o, initVal);
            }
        } else {
            Arrays.fill(a, initVal);
        }
        return a;
    }

    /**
     * A copy of the array and of the nested arrays in it, so no row is shared with the original.
     */
    public static <T> T[] copy(T[] a) {
        T[] c = a.clone();
        for (int i = 0; i < c.length; i++) {
            if (c[i] instanceof Object[]) {
                c[i] = (T) copy((Object[]) c[i]);
            }
        }
        return c;
    }
}
