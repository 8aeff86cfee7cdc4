/*
 * Maps int keys to values in two parallel arrays kept sorted by key, so get and put find a key by
 * binary search and put inserts by shifting the tail. clone copies both arrays, so the copy can
 * change independently, though the stored values themselves are shared.
 */
package com.lansosdk.collections;


public final class IntSparseArray<E> implements Cloneable {
    // Marks a removed slot.
    private static final Object DELETED = new Object();
    private boolean mGarbage = false;

    public IntSparseArray() {
        this(10);
    }

    /**
     * The requested size is passed through ContainerHelpers.idealIntArraySize before allocation;
     * only the no-argument constructor, asking for 10, is public.
     */
    private IntSparseArray(int initialCapacity) {
        initialCapacity = ContainerHelpers.idealIntArraySize(initialCapacity);
        mKeys = new int[initialCapacity];
        mValues = new Object[initialCapacity];
        mSize = 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() throws CloneNotSupportedException {
        IntSparseArray<E> clone = null;
        try {
            clone = (IntSparseArray<E>) super.clone();
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
        }
        return clone;
    }

    public int size() {
        return mSize;
    }

    @SuppressWarnings("unchecked")
    public E get(int key) {
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i < 0 || mValues[i] == DELETED) {
            return null;
        } else {
            return (E) mValues[i];
        }
    }

    public void put(int key, E value) {
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            // A negative search result is the complement of the insertion point. Example: with
            // keys [3, 8], key 5 gives ~1, so i is 1 and 8 shifts right.
            i = ~i;

            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            // Grows only when full, to the ideal size for one more entry, copying the whole old
            // arrays.
            if (mSize >= mKeys.length) {
                int n = ContainerHelpers.idealIntArraySize(mSize + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                mKeys = nkeys;
                mValues = nvalues;
            }

            // Opens slot i by shifting the tail one place right; skipped when appending at the
            // end.
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i=0; i<mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = mKeys[i];
            buffer.append(key);
            buffer.append('=');
            Object value = mValues[i];
            // A value that is the map itself prints as (this Map), so printing does not recurse
            // without end.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Only the first mSize entries are live, in ascending order with no duplicate keys; later
     * slots are spare capacity.
     */
    private int[] mKeys;
    private Object[] mValues;
    private int mSize; 
}
