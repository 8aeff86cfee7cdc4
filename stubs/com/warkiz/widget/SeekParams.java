package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's report of a seek: the progress rounded to an int,
 * and as a float.
 */
public class SeekParams {
    public final IndicatorSeekBar seekBar;
    /**
     * The library's report also carries fromUser; this one does not.
     */
    public int progress;
    public float progressFloat;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
