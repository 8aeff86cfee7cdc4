/*
 * Pairs an icon resource id with an operation name for one video operation entry.
 */
package com.bridatix.common.bean;

public class VideoOperateBean {

    public int resId;
    public String operateName;

    public VideoOperateBean(int resId, String operateName) {
        this.resId = resId;
        this.operateName = operateName;
    }
}
