export default class ArrayUtils {
    /**
     * Returns a new array of the given length with every slot set to initVal.
     */
    static initialiseArray<T>(size: number, initVal: T): T[] {
        return new Array<T>(size).fill(initVal);
    }
}
