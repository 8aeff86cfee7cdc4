/*
 * Holds one subtitle line: start and end times as floats, its text and a check flag.
 */
package com.bridatix.common.bean;

public class Subtitle {
    public float startTime;
    public String text;
    public float endTime;
    public boolean check;

    /**
     * Takes start before text and end after it; the order is easy to swap by mistake.
     */
    public Subtitle(float startTime, String text, float endTime, boolean check) {
        this.startTime = startTime;
        this.text = text;
        this.endTime = endTime;
        this.check = check;
    }
}
