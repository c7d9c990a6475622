package uk.org.cyronix.util;

import java.lang.reflect.Array;

/**
 * A Builder of a hash code consistent with
 * {@link Object#equals(Object)}.
 */
public class Hash {
    /** The starting seed value to use when building a hash code. */
    public static final int SEED = 23;

    /** The odd prime number used to calculate a hash code. */
    private static final int fODD_PRIME_NUMBER = 37;

    /** The hash value calculated by this builder. */
    int hash;

    @Override
    public int hashCode() {
        return this.hash;
    }

    public Hash add(boolean aBoolean) {
        return add(aBoolean ? 1 : 0);
    }

    public Hash add(char aChar) {
        return add((int) aChar);
    }

    /**
     * Each value is folded in as hash * 37 + value, so order matters. Starting from 0, adding 2
     * then 3 gives 77. Overflow wraps silently.
     */
    private Hash add(int aInt) {
        this.hash = this.hash * fODD_PRIME_NUMBER + aInt;
        return this;
    }

    public Hash add(long aLong) {
        // The upper and lower 32 bits are XOR-ed together into one int.
        return add((int) (aLong ^ (aLong >>> 32)));
    }

    public Hash add(float aFloat) {
        return add(Float.floatToIntBits(aFloat));
    }

    public Hash add(double aDouble) {
        return add(Double.doubleToLongBits(aDouble));
    }

    public Hash add(Object aObject) {
        // A null adds 0, the same as false or 0.
        if (aObject == null) {
            add(0);
        } else if (!isArray(aObject)) {
            add(aObject.hashCode());
        } else {
            // Arrays are hashed by their elements, recursively, not by identity. An empty array
            // adds nothing.
            int length = Array.getLength(aObject);
            for (int idx = 0; idx < length; ++idx) {
                Object item = Array.get(aObject, idx);
                // recursive call!
                add(item);
            }
        }

        return this;
    }

    /**
     * @param aObject
     *            to check for array type
     * @return true if the object is an array
     */
    private static boolean isArray(Object aObject) {
        return aObject.getClass().isArray();

    }
}
