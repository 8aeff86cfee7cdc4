/*
 * Maps long keys to values in parallel arrays sorted by key, binary-searched by get, put and
 * indexOfKey, and inserts by shifting the tail. Unlike IntSparseArray, it has a public sized
 * constructor, offers position-based access through keyAt, and turns a clone failure into an
 * AssertionError.
 */
package com.lansosdk.collections;

public final class LongSparseArray<E> implements Cloneable {
    // Marks a removed slot.
    private static final Object DELETED = new Object();
    private boolean mGarbage = false;

    public LongSparseArray() {
        this(10); 
    }

    public LongSparseArray(int initialCapacity) {
        // Zero capacity shares ContainerHelpers' empty arrays. The first put still grows them,
        // because mSize >= length holds at 0, so nothing is ever written into the shared arrays.
        if (initialCapacity == 0) {
            mKeys = ContainerHelpers.EMPTY_LONGS;
            mValues = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealLongArraySize(initialCapacity);
            mKeys = new long[initialCapacity];
            mValues = new Object[initialCapacity];
        }
        mSize = 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() throws CloneNotSupportedException {
        LongSparseArray<E> clone = null;
        try {
        	// Object.clone copies the fields; both arrays are then cloned so the two maps do not
        	// share storage, while the values themselves stay shared.
        	clone = (LongSparseArray<E>) super.clone();
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            // Unreachable in practice, since this class implements Cloneable.
            throw new AssertionError(cnse);
        }
        return clone;
    } 

    /**
     * index is a position from 0 to size()-1, not a key; it is not checked against mSize.
     */
    public long keyAt(int index) {
        return mKeys[index];
    }  

    @SuppressWarnings("unchecked")
    public  E get(long key) {
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i < 0 || mValues[i] == DELETED) {
            return null;
        } else {
            return (E) mValues[i];
        }
    }

 
    public  void put(long key, E value) {
        int i = ContainerHelpers.binarySearch(mKeys, mSize, key);

        if (i >= 0) {
            mValues[i] = value;
        } else {
            // Turns the negative result into the insertion point. Example: with keys [10, 40], key
            // 25 gives ~1, so i becomes 1, 40 shifts to slot 2, and 25 goes into slot 1.
            i = ~i; 

            if (i < mSize && mValues[i] == DELETED) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }
 
            // Grows only when full, to the ideal long-array size for one more entry.
            if (mSize >= mKeys.length) {
                int n = ContainerHelpers.idealLongArraySize(mSize + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n]; 

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length); 

                mKeys = nkeys;
                mValues = nvalues;
            }

            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }
 
    public  int size() {
        return mSize;
    } 

    /**
     * Returns a position usable with keyAt, or, when the key is absent, a negative value whose
     * complement is the insertion point.
     */
    public  int indexOfKey(long key) {
        return ContainerHelpers.binarySearch(mKeys, mSize, key);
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
            long key = mKeys[i];
            buffer.append(key);
            buffer.append('=');
            Object value = mValues[i];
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
     * Only the first mSize entries are live, in ascending order with unique keys.
     */
    private long[] mKeys;
    private Object[] mValues;
    private int mSize;
}
