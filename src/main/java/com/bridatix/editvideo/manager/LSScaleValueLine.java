/*
 * Keeps scale keyframes on a time line in microseconds and turns them into a displayed size from a
 * base width and height. Points are added by a plain scale factor or by a target width and height.
 * The target size becomes a factor relative to the base size set through setWidth and setHeight,
 * so those must be set first. Adds replace any point within 150000 and otherwise insert in time
 * order. Removal by time uses a wider 300000 window. getScaleValueAtTimeUs interpolates linearly
 * between neighbours, and getScaleWidth and getScaleHeight multiply that factor back onto the base
 * size.
 */
package com.bridatix.editvideo.manager;

import java.util.ArrayList;
import java.util.List;

public class LSScaleValueLine {
    private List<ScalePoint> scaleValueList;
    /**
     * Inclusive upper limit for keyframe times, 100 until setVideoDuration or update is called.
     */
    private long videoDuration = 100;
    /**
     * Base size that scale factors are measured against. Both stay 0 until their setters run.
     */
    private float width;
    private float height;
    public LSScaleValueLine() {
        scaleValueList = new ArrayList<>();
    }

    /**
     * The live list is returned. Interpolation relies on it staying sorted by atTimeUs.
     */
    public List<ScalePoint> getScaleValueList() {
        return scaleValueList;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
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
     * 移除当前时间的缩放点
     *
     * @param atTimeUs
     */
    public void removePointAtTime(long atTimeUs) {
        if (!isContainTime(atTimeUs)) {
            return;
        }
        // Here the window is 300000 on each side, strictly. With a point at 1000000, a call at
        // 1250000 removes it, though findScalePoint at the same time returns -1.
        for (int i = scaleValueList.size() - 1; i >= 0; i--) {
            if (scaleValueList.get(i).atTimeUs - 300000 < atTimeUs && scaleValueList.get(i).atTimeUs + 300000 > atTimeUs) {
                scaleValueList.remove(i);
                break;
            }
        }
    }

    /**
     * Selected when the argument is an int. It removes that list position and ignores indexes at
     * or past the size.
     */
    public void removePointAtTime(int index) {
        if (scaleValueList.size() == 0) {
            return;
        }
        if (index >= scaleValueList.size()) {
            return;
        }
        scaleValueList.remove(index);
    }

    public void removeAllPoint() {
        scaleValueList.clear();
    }

    /**
     * 添加缩放变化点，当前时间附近没有点时按时间顺序插入，有点时替换
     *
     * @param atTimeUs
     */
    public void addScaleValuePointAtTime(float scale, long atTimeUs) {
        if (!isContainTime(atTimeUs)) {
            return;
        }
        int index = -1;
        if (scaleValueList.size() != 0) {
            // The first point within 150000 is overwritten with the new scale and time. Otherwise,
            // the first later point gives the insert slot, keeping ascending order.
            for (int i = 0; i < scaleValueList.size(); i++) {
                if (scaleValueList.get(i).atTimeUs - 150000 < atTimeUs && scaleValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                    scaleValueList.set(i, new ScalePoint(scale, atTimeUs));
                    return;
                }
                if (scaleValueList.get(i).atTimeUs > atTimeUs) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            scaleValueList.add(new ScalePoint(scale, atTimeUs));
        } else {
            scaleValueList.add(index, new ScalePoint(scale, atTimeUs));
        }


    }

    /**
     * 按宽高添加缩放变化点，当前时间附近没有点时按时间顺序插入，有点时替换
     *
     * @param atTimeUs
     * @return true表示新增了，false表示替换了或时间不在范围内。
     */
    public boolean addScaleValuePointAtTime(float width, float height, long atTimeUs) {
        if (!isContainTime(atTimeUs)) {
            return false;
        }
        // The average of the two ratios to the base size. With a base of 200 by 100 and a target
        // of 300 by 100, the ratios 1.5 and 1.0 give 1.25. A base side still at 0 makes the float
        // division produce infinity or NaN.
        float scale = (width / this.width + height / this.height) / 2;
        int index = -1;
        if (scaleValueList.size() != 0) {
            // Same replace-or-insert walk as the single-factor overload, but it reports false on
            // replacement and true on insertion.
            for (int i = 0; i < scaleValueList.size(); i++) {
                if (scaleValueList.get(i).atTimeUs - 150000 < atTimeUs && scaleValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                    scaleValueList.set(i, new ScalePoint(scale, atTimeUs));
                    return false;
                }
                if (scaleValueList.get(i).atTimeUs > atTimeUs) {
                    index = i;
                    break;
                }
            }
        }
        if (index == -1) {
            scaleValueList.add(new ScalePoint(scale, atTimeUs));
        } else {
            scaleValueList.add(index, new ScalePoint(scale, atTimeUs));
        }
        return true;

    }


    /**
     * Returns the first index strictly within 150000 of atTimeUs, or -1.
     */
    public int findScalePoint(long atTimeUs) {
        for (int i = 0; i < scaleValueList.size(); i++) {
            if (scaleValueList.get(i).atTimeUs - 150000 < atTimeUs && scaleValueList.get(i).atTimeUs + 150000 > atTimeUs) {
                return i;
            }
        }
        return -1;
    }

    public void update(long videoDuration) {
        setVideoDuration(videoDuration);
    }

    /**
     * Returns -1 with no points, and the sole value with one point. Between two points, a factor
     * of 1.0 at 0 and 2.0 at 1000000 gives 1.5 at 500000.
     */
    public float getScaleValueAtTimeUs(long atTimeUs) {
        if (scaleValueList.size() == 0) {
            return -1;
        }
        if (scaleValueList.size() == 1) {
            return scaleValueList.get(0).scale;
        }
        int higherIndex = -1;
        for (int i = 0; i < scaleValueList.size(); i++) {
            if (scaleValueList.get(i).atTimeUs == atTimeUs) {
                return scaleValueList.get(i).scale;
            }
            if (scaleValueList.get(i).atTimeUs > atTimeUs) {
                higherIndex = i;
                break;
            }
        }
        if (higherIndex == -1) {//全部小于当前时间
            return scaleValueList.get(scaleValueList.size() - 1).scale;
        } else if (higherIndex == 0) {//全部大于当前时间
            return scaleValueList.get(0).scale;
        } else {//中间时间点
            int lowerIndex = higherIndex - 1;
            if (scaleValueList.size() != 0 && scaleValueList.get(higherIndex).scale == scaleValueList.get(lowerIndex).scale) {
                return scaleValueList.get(higherIndex).scale;
            }
            long space = scaleValueList.get(higherIndex).atTimeUs - scaleValueList.get(lowerIndex).atTimeUs;
            float percent = (atTimeUs - scaleValueList.get(lowerIndex).atTimeUs) * 1.0f / space;
            float opacitySpace = scaleValueList.get(higherIndex).scale - scaleValueList.get(lowerIndex).scale;
            return scaleValueList.get(lowerIndex).scale + opacitySpace * percent;
        }
    }

    /**
     * The base width times the interpolated factor. With no points, the factor is -1, so the
     * result is the negated base width.
     */
    public float getScaleWidth(long atTimeUs) {
        float scale = getScaleValueAtTimeUs(atTimeUs);
        float size = width * 1.0f * scale;
        return size;
    }

    /**
     * The same as getScaleWidth for the height. A factor of 1.25 on a base height of 100 gives
     * 125.
     */
    public float getScaleHeight(long atTimeUs) {
        float scale = getScaleValueAtTimeUs(atTimeUs);
        float size = height * 1.0f * scale;
        return size;
    }

    /**
     * 缩放数据
     */
    public class ScalePoint {
        public float scale;
        public long atTimeUs;

        public ScalePoint(float scale, long atTimeUs) {
            this.scale = scale;
            this.atTimeUs = atTimeUs;
        }

        @Override
        public String toString() {
            return "ScalePoint{" +
                    "scale=" + scale +
                    ", atTimeUs=" + atTimeUs +
                    '}';
        }
    }

}
