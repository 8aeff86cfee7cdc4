package com.lansosdk.box;

/**
 * Root of the engine's objects: a tag the app may set, and release().
 */
public abstract class LSOObject {
    /**
     * Any object the app likes; this class only stores and returns it.
     */
    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Frees what the object holds; subclasses override it. */
    public void release() {
    }
}
