/*
 * Keeps rotation keyframes, each an angle at a time in microseconds, in a list kept in ascending
 * time. The rules match the opacity timeline: a point added within 150000 of an existing one
 * replaces it, and any other point is inserted in time order. Times outside 0 to videoDuration are
 * rejected by every time-based add and remove. getRotationValueAtTimeUs blends the two points
 * around a time linearly and clamps to the end values outside them.
 */
package com.bridatix.editvideo.manager;

import java.util.ArrayList;
import java.util.List;

public class LSRotationLine {
    private List<RotationValue> rotationValueList;
    /**
     * Inclusive upper bound for accepted times. It is 100 until setVideoDuration or update
     * supplies the real duration, so adding later points first would be refused.
     */
    private long videoDuration = 100;

    public LSRotationLine() {
        rotationValueList = new ArrayList<>();
    }

    /**
     * Hands out the live list; any direct insertion must keep ascending atTimeUs or interpolation
     * picks the wrong neighbours.
     */
    public List<RotationValue> getRotationValueList() {
        return rotationValueList;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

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
     * 移除当前时间的旋转点
     *
     * @param atTimeUs
     */
    public void removePointAtTime(long atTimeUs) {
        if (!isContainTime(atTimeUs)) {
            return;
        }
        // Searches backwards and removes only the last point strictly inside the 150000 window, so
        // at most one point goes per call.
        for (int i = rotationValueList.size() - 1; i >= 0; i--) {
            if (rotationValueList.get(i).atTimeUs - 150000 < atTimeUs && rotationValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                rotationValueList.remove(i);
                break;
            }
        }
    }

    /**
     * Index-based overload: an int argument selects it instead of the time version. An empty list
     * or an index at or beyond the size leaves the list unchanged.
     */
    public void removePointAtTime(int index) {
        if (rotationValueList.size() == 0) {
            return;
        }
        if (index >= rotationValueList.size()) {
            return;
        }
        rotationValueList.remove(index);
    }

    public void removeAllPoint() {
        rotationValueList.clear();
    }

    /**
     * 添加旋转变化点，当前时间附近没有点时按时间顺序插入，有点时替换
     *
     * @param angle
     * @param atTimeUs
     * @return true表示新增了，false表示替换了或时间不在范围内。
     */
    public boolean addRotationValueAtTime(float angle, long atTimeUs) {
        if (!isContainTime(atTimeUs)) {
            return false;
        }
        int index = -1;
        if (rotationValueList.size() != 0) {
            // The first point within 150000 is replaced, and the call returns false. Otherwise,
            // the first point with a later time gives the insert position, and the scan stops
            // there.
            for (int i = 0; i < rotationValueList.size(); i++) {
                if (rotationValueList.get(i).atTimeUs - 150000 < atTimeUs && rotationValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                    rotationValueList.set(i, new RotationValue(angle, atTimeUs));
                    return false;
                }
                if (rotationValueList.get(i).atTimeUs > atTimeUs) {
                    index = i;
                    break;
                }
            }
        }
        // With no later point, or an empty list, the angle is appended as the newest keyframe.
        if (index == -1) {
            rotationValueList.add(new RotationValue(angle, atTimeUs));

        } else {
            rotationValueList.add(index, new RotationValue(angle, atTimeUs));
        }
        return true;

    }


    /**
     * Linear scan returning the first index whose time is strictly within 150000 of atTimeUs, else
     * -1.
     */
    public int findRotationPoint(long atTimeUs) {
        for (int i = 0; i < rotationValueList.size(); i++) {
            if (rotationValueList.get(i).atTimeUs - 150000 < atTimeUs && rotationValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                return i;
            }
        }
        return -1;
    }

    public void update(long videoDuration) {
        setVideoDuration(videoDuration);
    }

    /**
     * An empty list yields -1, and one point yields its angle for every time. An exact time match
     * returns that point's angle directly.
     */
    public float getRotationValueAtTimeUs(long atTimeUs) {
        if (rotationValueList.size() == 0) {
            return -1;
        }
        if (rotationValueList.size() == 1) {
            return rotationValueList.get(0).rotation;
        }
        int higherIndex = -1;
        for (int i = 0; i < rotationValueList.size(); i++) {
            if (rotationValueList.get(i).atTimeUs == atTimeUs) {
                return rotationValueList.get(i).rotation;
            }
            if (rotationValueList.get(i).atTimeUs > atTimeUs) {
                higherIndex = i;
                break;
            }
        }
        if (higherIndex == -1) {//全部小于当前时间
            return rotationValueList.get(rotationValueList.size() - 1).rotation;
        } else if (higherIndex == 0) {//全部大于当前时间
            return rotationValueList.get(0).rotation;
        } else {//中间时间点
            int lowerIndex = higherIndex - 1;
            if (rotationValueList.size() != 0 && rotationValueList.get(higherIndex).rotation == rotationValueList.get(lowerIndex).rotation) {
                return rotationValueList.get(higherIndex).rotation;
            }
            // Angles are blended as plain numbers with no wrapping. With 0 at 0 and 90 at 1000000,
            // a query at 250000 gives percent 0.25 and 22.5; from 350 to 10, the value sweeps down
            // through 180.
            long space = rotationValueList.get(higherIndex).atTimeUs - rotationValueList.get(lowerIndex).atTimeUs;
            float percent = (atTimeUs - rotationValueList.get(lowerIndex).atTimeUs) * 1.0f / space;
            float opacitySpace = rotationValueList.get(higherIndex).rotation - rotationValueList.get(lowerIndex).rotation;
            return rotationValueList.get(lowerIndex).rotation + opacitySpace * percent;
        }
    }


    /**
     * 旋转数据
     */
    public class RotationValue {
        public float rotation;
        public long atTimeUs;

        public RotationValue(float rotation, long atTimeUs) {
            this.rotation = rotation;
            this.atTimeUs = atTimeUs;
        }

        @Override
        public String toString() {
            return "RotationValue{" +
                    "ration=" + rotation +
                    ", atTimeUs=" + atTimeUs +
                    '}';
        }
    }
}
