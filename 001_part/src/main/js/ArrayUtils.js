/**
 * Runtime helper for the generated JavaScript, which imports it as ./ArrayUtils.js.
 */
export default class ArrayUtils {
    /**
     * A new array of the given length with every element set to initVal. An array initVal (a row
     * built by an inner call) is copied into each slot, so rows are not shared.
     */
    static initialiseArray(size, initVal) {
        const a = [];
        for (let i = 0; i < size; i++)
            a.push(Array.isArray(initVal) ? ArrayUtils.initialiseArray(initVal.length, initVal[0]) : initVal);
        return a;
    }

    /**
     * A copy of the array and of the nested arrays in it, so no row is shared with the original.
     */
    static copy(a) {
        return a.map(e => Array.isArray(e) ? ArrayUtils.copy(e) : e);
    }
}
