/*
 * Holds a layer's position keyframes as a list sorted by time and answers where the layer should
 * be at a given time. Adding near an existing point (within 150,000 us) replaces it, and lookups
 * use the same window to decide whether a time is on a keyframe. Positions between two keyframes
 * are linearly interpolated; times before the first or after the last use that end point.
 */
package com.bridatix.editvideo.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键帧坐标点列表
 */

public class LSCoordinatePointLine {
    /**
     * Valid time range in microseconds; stays 100 until setVideoDuration or update is called.
     */
    private long videoDuration = 100; // 视频时长
    private List<CoordinatePoint> coordinatePointList;

    public List<CoordinatePoint> getCoordinatePointList() {
        return coordinatePointList;
    }

    /**
     * @param videoDuration 视频时长 微秒
     */
    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * 判断时间是否在视频时长范围内
     */
    private boolean isContainTime(long time) {
        // Both ends are inclusive, so 0 and videoDuration itself are accepted.
        if (time < 0 || time > videoDuration)
            return false;
        return true;
    }

    /**
     * 移除指定坐标点
     */
    public void removePointAtTime(long time) {
        if (!isContainTime(time))
            return;
        // Scans from the end, so of several points within ±150,000 us (exclusive) the latest one
        // is removed; only one is removed.
        for (int i = coordinatePointList.size() - 1; i >= 0; i--) {
            if (coordinatePointList.get(i).atTimeUs - 150000 < time && coordinatePointList.get(i).atTimeUs + 150000 > time) {
                coordinatePointList.remove(i);
                return;
            }
        }
    }

    public void removePointAtTime(int pointIndex) {
        // An index at or past the end is ignored.
        if (coordinatePointList.size() == 0 || pointIndex >= coordinatePointList.size()) {
            return;
        } else {
            coordinatePointList.remove(pointIndex);
        }

    }

    /**
     * 移除所有坐标点
     */
    public void removeAllPoint() {
        coordinatePointList.clear();
    }


    /**
     * 添加指定坐标点
     */
    public boolean addCoordinatePointAtTime(float x, float y, long time) {

        if (!isContainTime(time))
            return false;

        int index = -1;
        if (coordinatePointList.size() != 0) {
            for (int i = 0; i < coordinatePointList.size(); i++) {
                // Example with points at 1,000,000 and 3,000,000: adding at 1,100,000 replaces the
                // first point, taking the new time, and returns false; adding at 2,000,000 stops
                // at the point at 3,000,000 and inserts before it, keeping the list sorted.
                if (coordinatePointList.get(i).atTimeUs - 150000 < time && coordinatePointList.get(i).atTimeUs + 150000 > time) {

                    coordinatePointList.set(i, new CoordinatePoint(x, y, time));
                    return false;
                } else if (coordinatePointList.get(i).atTimeUs > time) {
                    index = i;
                    break;
                }
            }
        }

        // No later point was found, so the new point belongs at the end.
        if (index == -1) {
            coordinatePointList.add(new CoordinatePoint(x, y, time));
        } else {
            coordinatePointList.add(index, new CoordinatePoint(x, y, time));
        }
        return true;
    }


    /**
     * 构造
     */
    public LSCoordinatePointLine() {
        coordinatePointList = new ArrayList<>();
    }

    /**
     * 判断当前时间是否在关键帧上
     *
     * @return 关键帧的index, 不在关键帧上返回-1
     */
    public int findCoordinatePoint(long timeStamp) {


        // 判断是否处于关键帧中间
        for (int i = 0; i < coordinatePointList.size(); i++) {
            // Returns the first point whose exclusive ±150,000 us window contains the time.
            if (coordinatePointList.get(i).atTimeUs - 150000 < timeStamp && coordinatePointList.get(i).atTimeUs + 150000 > timeStamp) {
                return i;
            }
        }

        return -1;
    }


    /**
     * 裁剪后 刷新视频时长
     *
     * @param videoDuration 视频总时长
     */
    public void update(long videoDuration){
        setVideoDuration(videoDuration);

    }
    /**
     * 通过时间戳 获得当前时间点应该是的坐标值.
     */
    public float[] getCoordinatePointAtTimeUs(long time) {

        // No keyframes gives null, which callers treat as leaving the position alone. A single
        // keyframe fixes the position at all times.
        if (coordinatePointList.size() == 0) {
            return null;
        }
        if (coordinatePointList.size() == 1) {
            return new float[]{coordinatePointList.get(0).x, coordinatePointList.get(0).y};
        }
        int index = -1;
        for (int i = 0; i < coordinatePointList.size(); i++) {
            if (coordinatePointList.get(i).atTimeUs == time) {
                return new float[]{coordinatePointList.get(i).x, coordinatePointList.get(i).y};
            } else if (coordinatePointList.get(i).atTimeUs > time) {
                index = i;
                break;
            }
        }
        // -1 means the time is past the last keyframe and 0 means it is before the first; both
        // clamp to that end point.
        if (index == -1) {
            return new float[]{coordinatePointList.get(coordinatePointList.size() - 1).x, coordinatePointList.get(coordinatePointList.size() - 1).y};
        } else if (index == 0) {
            return new float[]{coordinatePointList.get(0).x, coordinatePointList.get(0).y};
        } else {
            if (coordinatePointList.get(index - 1).x == coordinatePointList.get(index).x && coordinatePointList.get(index - 1).y == coordinatePointList.get(index).y) {
                return new float[]{coordinatePointList.get(index).x, coordinatePointList.get(index).y};
            }

            // Example: (0, 0) at 1,000,000 and (100, 50) at 3,000,000, time 2,000,000: dt is
            // 2,000,000, elapsed is 1,000,000, the factor is 0.5, and the result is (50, 25).
            float dt = (float) (coordinatePointList.get(index).atTimeUs - coordinatePointList.get(index - 1).atTimeUs);
            float dtHasPassed = (float) (time - coordinatePointList.get(index - 1).atTimeUs);
            float dtFactor = dtHasPassed * 1.0f / dt;
            // The x and y differences are scaled by the elapsed fraction.
            float ax = coordinatePointList.get(index).x - coordinatePointList.get(index - 1).x;
            float ay = coordinatePointList.get(index).y - coordinatePointList.get(index - 1).y;
            return new float[]{coordinatePointList.get(index - 1).x + ax * dtFactor, coordinatePointList.get(index - 1).y + ay * dtFactor};
        }

    }

    /**
     * A position keyframe; the list keeps these ordered by atTimeUs.
     */
    public class CoordinatePoint {
        public float x;
        public float y;
        public long atTimeUs;

        public CoordinatePoint(float x, float y, long atTimeUs) {
            this.x = x;
            this.y = y;
            this.atTimeUs = atTimeUs;
        }

        @Override
        public String toString() {
            return "CoordinatePoint{" +
                    "x=" + x +
                    ", y=" + y +
                    ", atTimeUs=" + atTimeUs +
                    '}';
        }
    }

}
