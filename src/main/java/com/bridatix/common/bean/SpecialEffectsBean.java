/*
 * Describes an effect with an icon id, a json path, mask and color paths, a name, an MV flag and a
 * start time.
 */
package com.bridatix.common.bean;

public class SpecialEffectsBean {

    public int iconID;
    public String jsonPath;
    public String maskPath;
    public String colorPath;

    public String name;

    public boolean isMv = false;
    /**
     * Kept private with accessors and starts at 0, so an effect begins at time 0 unless it is set.
     */
    private long startTimeOfUs = 0;

    public SpecialEffectsBean(int iconID, String jsonPath) {
        this.iconID = iconID;
        this.jsonPath = jsonPath;
    }

    /**
     * Leaves iconID at 0 and every path null; callers set the public fields afterwards.
     */
    public SpecialEffectsBean() {

    }

    public void setStartTimeOfUs(long startTimeOfUs) {
        this.startTimeOfUs = startTimeOfUs;
    }

    public long getStartTimeOfUs() {
        return startTimeOfUs;
    }
}
