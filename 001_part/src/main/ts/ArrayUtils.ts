export default class ArrayUtils {
    /**
     * Returns a new array of the given length with every slot set to initVal. An array initVal (a
     * row built by an inner call) is copied into each slot, so rows are not shared.
     */
    static initialiseArray<T>(size: number, initVal: T): T[] {
        const a: T[] = [];
        for (let i = 0; i < size; i++)
            a.push(Array.isArray(initVal) ? ArrayUtils.initialiseArray(initVal.length, initVal[0]) as T : initVal);
        return a;
    }

    /**
     * A copy of the array and of the nested arrays in it, so no row is shared with the original.
     */
    static copy<T>(a: T[]): T[] {
        return a.map(e => Array.isArray(e) ? ArrayUtils.copy(e) as T : e);
    }
}
