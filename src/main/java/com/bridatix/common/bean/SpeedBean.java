package com.bridatix.common.bean;

/**
 * No field defaults beyond zero, so speed is 0 until set.
 */
public class SpeedBean {
    /**
     * 速度
     */
    public double speed;

    public int id;//影集id

    public int node;//节点
}
