/*
 * Appends raw frames in order to cache files on disk and keeps one CacheSegment per frame. Each
 * segment holds the frame's file path, its pts, and the list index of that file's first frame. A
 * frame's slot within its file is therefore its list index minus baseIndex, which readFrameAt
 * passes to MediaUtils.readFrame. A new file is started once the current one passes 500 MB.
 * release closes the current file but keeps all files for reading; clearFiles deletes them on a
 * background task.
 */
package com.lansosdk.box;

import java.util.ArrayList;

//放到缓存里的图片.
public final class SliceCache {
    private int width;
    private int height;
    /**
     * Left package-visible because SliceCacheCleaner reads and locks this list.
     */
    ArrayList<CacheSegment> slices;
    private CacheFile currentFile;
    private long lastPtsUs; //最后一帧的pts时间戳.
    private long bytesWritten; // 正在写的文件里, 已写入的字节数.
    private int baseIndex; // 正在写的文件里, 缓存的第一帧在列表中的位置, 一般从0
    private String currentPath;
    private boolean fresh = true;

    public final void release() {
        if (currentFile != null) {
            /**
             * 注意这里关闭文件,不涉及到删除文件, 因为用于读文件,所以文件需要保留.
             */
            currentFile.close();
            currentFile = null;
        }
    }

    /**
     * 在某一个PTS时间, 添加当前的data数据.
     *
     * @param data
     * @param pts  当前字节数据对应的时间戳.
     */
    public final void appendFrame(byte[] data, long pts) {
        if (data != null && data.length > 0) {
            // 当前文件超过500M, 换一个新文件继续写.
            if (bytesWritten > 500 * 1024 * 1024) {
                currentFile.close();
                currentPath = FileUtils.newCachePath();
                currentFile = new CacheFile(currentPath);

                bytesWritten = 0;
                baseIndex = slices.size();
            }

            // lastPtsUs always holds the most recent pts, which readFrameAt treats as the end of
            // the cache.
            lastPtsUs = pts; //记录最新的pts.
            // 注意: 这里的data长度不一定是width*height*4.
            currentFile.write(data); //写到文件中.
            CacheSegment slice = new CacheSegment(currentPath, pts, baseIndex); // 存一个文件头位置到index里..
            bytesWritten += data.length;

            slices.add(slice);
        }
    }

    /**
     * 在后台线程中删除缓存文件.
     */
    public final void clearFiles() {
        SliceCacheCleaner cleaner = new SliceCacheCleaner(this);
        TaskExecutor.getInstance().submit(cleaner);
    }

    /**
     * 读取当前时间戳帧的图像.
     *
     * @param results
     * @param us
     * @return
     */
    public final synchronized boolean readFrameAt(byte[] results, long us) {
        if (slices.size() <= 0) {
            return false;
        }
        // Any time at or after the last pts returns the last frame. With 1200 frames and the last
        // file starting at index 1000, its slot is 1200-1-1000 = 199.
        if (us >= lastPtsUs) { //读取最后面的一帧.
            CacheSegment segment = slices.get(slices.size() - 1);
            int segIndex = segment.baseIndex;
            // 文件中最后那帧图像. 在文件中的偏移量应该是最后那帧的偏移量
            int i1 = slices.size() - 1 - segIndex;
            MediaUtils.readFrame(segment.path, results, i1, width, height);
            return true;
        } else if (us < 0) {
            CacheSegment segment = slices.get(0);
            int i1 = segment.baseIndex;
            MediaUtils.readFrame(segment.path, results, i1, width, height);
            return true;
        } else {
            int n = 0;
            // Linear scan for the first frame whose pts is not below the time, so a time between
            // frames gets the later one. With pts 0, 40000 and 80000, a time of 50000 reads the
            // frame at 80000.
            while (n < slices.size() && slices.get(n).timeUs < us) {
                n++;
            }
            if (n < slices.size()) {
                CacheSegment segment = slices.get(n);
                int i = n; //当前帧数.
                int j = segment.baseIndex; //当前帧所在文件的第一帧位置.
                i = i - j;
                MediaUtils.readFrame(segment.path, results, i, width, height);
                fresh = false;
                return true;
            }

            LSOLog.e("save ff28  slice is error  2045");
            return false;
        }
    }

    public SliceCache(int _width, int _height) {
        lastPtsUs = -1;
        slices = new ArrayList<CacheSegment>();
        fresh = true;

        width = _width;
        height = _height;

        /**
         * 创建写入的文件.
         */
        currentPath = FileUtils.newCachePath();
        // The first cache file is opened at construction, so appendFrame can write immediately.
        currentFile = new CacheFile(currentPath);
    }
}
