using System;

public class ArrayUtils {
    /// Fills every element with initVal and returns the array.
    public static T[] initialiseArray<T>(T[] a, T initVal) {
        for (int i = 0; i < a.Length; i++)
            a[i] = initVal;
        return a;
    }

    /// Fills every element with a fresh value from newVal, so the rows of a jagged array are
    /// distinct arrays.
    public static T[] initialiseArray<T>(T[] a, Func<T> newVal) {
        for (int i = 0; i < a.Length; i++)
            a[i] = newVal();
        return a;
    }
}
