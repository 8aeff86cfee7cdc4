/*
 * Beauty setting holder with a single nullable strength value.
 */
package com.wn.livepusher.model;

/**
 * Description: 美颜设置
 * <p/>
 */
public class BeautySetting {

    private Float strength;

    public Float getStrength() {
        return strength;
    }

    public void setStrength(Float strength) {
        this.strength = strength;
    }
}
