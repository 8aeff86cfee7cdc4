/*
 * Describes one transition option by name and drawable resource id, with a selection flag that
 * starts false.
 */
package com.bridatix.common.bean;

public class TransitionBean {

    public String name;//名称
    public int resId;
    public boolean isSelect = false;

    public TransitionBean(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
