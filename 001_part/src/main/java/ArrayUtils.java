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
}
