/**
 * Runtime helper for the generated JavaScript, which imports it as ./ArrayUtils.js.
 */
export default class ArrayUtils {
    /**
     * A new array of the given length with every element set to initVal.
     */
    static initialiseArray(size, initVal) {
        return new Array(size).fill(initVal);
    }
}
