/*
 * Deletes each cache file named in a SliceCache's segment list while holding the list's lock.
 * Consecutive segments share a path because frames are appended file by file, so each file is
 * deleted once.
 */
package com.lansosdk.box;

/**
 * Slice缓存的清理器
 */
final class SliceCacheCleaner implements Runnable {
    private SliceCache cache;

    SliceCacheCleaner(SliceCache _cache) {
        cache = _cache;
    }

    @Override
    public final void run() {
        synchronized (cache.slices) {
            String s = null;
            for (int i = 0; i < cache.slices.size(); i++) {
                // 每个文件只删除一次.
                if (s == null || !s.equalsIgnoreCase(cache.slices.get(i).path)) {
                    FileUtils.delete(cache.slices.get(i).path);
                    s = cache.slices.get(i).path;
                }
            }
            return;
        }
    }
}
