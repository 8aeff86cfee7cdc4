/*
 * Keeps a list of opacity keyframes, each a value at a time in microseconds, held in ascending
 * time order. Adding a point within 150000 of an existing point replaces that point; otherwise the
 * new point is inserted in time order. Removal and lookup by time use the same 150000 window.
 * getOpacityValueAtTimeUs interpolates linearly between the two points around a time and holds the
 * first or last value outside them. Only times from 0 to videoDuration are accepted, so
 * setVideoDuration or update should run before points are added.
 */
package com.bridatix.editvideo.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 透明度动画管理
 *
 */
public class LSOpacityLine {
    private List<OpacityValue> opacityValueList;
    /**
     * Upper bound for accepted times, in the same unit as atTimeUs. Until it is set, only times 0
     * to 100 pass isContainTime.
     */
    private long videoDuration = 100;

    public LSOpacityLine() {
        opacityValueList = new ArrayList<>();
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * Returns the live list, so changes made through it reach every lookup, and those lookups
     * assume the points stay in ascending atTimeUs order.
     */
    public List<OpacityValue> getOpacityValueList() {
        return opacityValueList;
    }

    /**
     * Both ends are inclusive, so 0 and videoDuration itself are accepted.
     */
    private boolean isContainTime(long atTimeUs) {
        if (atTimeUs < 0) {
            return false;
        }
        if (atTimeUs > videoDuration) {
            return false;
        }
        return true;
    }


    /**
     * 移除当前时间的透明度点
     *
     * @param atTimeUs
     */
    public void removePointAtTime(long atTimeUs) {
        if (!isContainTime(atTimeUs)) {
            return;
        }
        // Scans from the end and removes at most one point: the last one whose time lies strictly
        // within 150000 of atTimeUs. With a point at 1000000, a call at 1100000 removes it but a
        // call at 1150000 does not.
        for (int i = opacityValueList.size() - 1; i >= 0; i--) {
            if (opacityValueList.get(i).atTimeUs - 150000 < atTimeUs && opacityValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                opacityValueList.remove(i);
                break;
            }
        }
    }

    /**
     * Called with an int argument, Java picks this overload, so it removes by list index rather
     * than by time; an index at or past the size is ignored.
     */
    public void removePointAtTime(int index) {
        if (opacityValueList.size() == 0) {
            return;
        }
        if (index >= opacityValueList.size()) {
            return;
        }
        opacityValueList.remove(index);
    }

    public void removeAllPoint() {
        opacityValueList.clear();
    }

    /**
     * 添加透明度变化点，当前时间附近没有点时按时间顺序插入，有点时替换
     *
     * @param opacity
     * @param atTimeUs
     * @return true表示新增了，false表示替换了或时间不在范围内。
     */
    public boolean addOpacityValueAtTimeUs(float opacity, long atTimeUs) {
        if (!isContainTime(atTimeUs)) {
            return false;
        }
        int index = -1;
        if (opacityValueList.size() != 0) {
            // Walks in ascending order. The first point within 150000 is overwritten with both the
            // new value and the new time. The first point later than atTimeUs marks the insert
            // slot, which keeps the list sorted.
            for (int i = 0; i < opacityValueList.size(); i++) {
                if (opacityValueList.get(i).atTimeUs - 150000 < atTimeUs && opacityValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                    opacityValueList.set(i, new OpacityValue(opacity, atTimeUs));
                    return false;
                }
                if (opacityValueList.get(i).atTimeUs > atTimeUs) {
                    index = i;
                    break;
                }
            }
        }
        // No later point was found, so the new point goes at the end, which is also what happens
        // for an empty list.
        if (index == -1) {
            opacityValueList.add(new OpacityValue(opacity, atTimeUs));

        } else {
            opacityValueList.add(index, new OpacityValue(opacity, atTimeUs));
        }
        return true;

    }


    /**
     * Returns the index of the first point within 150000 of atTimeUs, or -1 when none is that
     * close.
     */
    public int findOpacityPoint(long atTimeUs) {
        for (int i = 0; i < opacityValueList.size(); i++) {
            if (opacityValueList.get(i).atTimeUs - 150000 < atTimeUs && opacityValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                return i;
            }
        }
        return -1;
    }

    public void update(long videoDuration) {
        setVideoDuration(videoDuration);
    }

    /**
     * Returns -1 when there are no points, and a single point gives its value at any time.
     */
    public float getOpacityValueAtTimeUs(long atTimeUs) {
        if (opacityValueList.size() == 0) {
            return -1;
        }
        if (opacityValueList.size() == 1) {
            return opacityValueList.get(0).opacity;
        }
        int higherIndex = -1;
        for (int i = 0; i < opacityValueList.size(); i++) {
            if (opacityValueList.get(i).atTimeUs == atTimeUs) {
                return opacityValueList.get(i).opacity;
            }
            if (opacityValueList.get(i).atTimeUs > atTimeUs) {
                higherIndex = i;
                break;
            }
        }
        if (higherIndex == -1) {//全部小于当前时间
            return opacityValueList.get(opacityValueList.size() - 1).opacity;
        } else if (higherIndex == 0) {//全部大于当前时间
            return opacityValueList.get(0).opacity;
        } else {//中间时间点
            int lowerIndex = higherIndex - 1;
            if (opacityValueList.size() != 0 && opacityValueList.get(higherIndex).opacity == opacityValueList.get(lowerIndex).opacity) {
                return opacityValueList.get(higherIndex).opacity;
            }
            // With 0.2 at 1000000 and 0.8 at 2000000, a query at 1500000 gives percent 0.5,
            // opacitySpace 0.6, and a result of 0.5.
            long space = opacityValueList.get(higherIndex).atTimeUs - opacityValueList.get(lowerIndex).atTimeUs;
            float percent = (atTimeUs - opacityValueList.get(lowerIndex).atTimeUs) * 1.0f / space;
            float opacitySpace = opacityValueList.get(higherIndex).opacity - opacityValueList.get(lowerIndex).opacity;
            return opacityValueList.get(lowerIndex).opacity + opacitySpace * percent;
        }
    }


    /**
     * 透明度数据值
     */
    public class OpacityValue {
        public float opacity;
        public long atTimeUs;

        public OpacityValue(float opacity, long atTimeUs) {
            this.opacity = opacity;
            this.atTimeUs = atTimeUs;
        }

        @Override
        public String toString() {
            return "OpacityValue{" +
                    "opacity=" + opacity +
                    ", atTimeUs=" + atTimeUs +
                    '}';
        }
    }


}
