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

    /// A copy of the array and of the nested (jagged) arrays in it, so no row is shared with the
    /// original.
    public static T[] copy<T>(T[] a) {
        return (T[]) copyArray(a);
    }

    private static Array copyArray(Array a) {
        Array c = (Array) a.Clone();
        for (int i = 0; i < c.Length; i++)
            if (c.GetValue(i) is Array)
                c.SetValue(copyArray((Array) c.GetValue(i)), i);
        return c;
    }
}
