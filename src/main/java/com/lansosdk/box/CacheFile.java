/*
 * Writes byte blocks one after another to a single file through a stream opened in the
 * constructor. finish closes the stream and returns the path. Once the stream is closed, further
 * writes are ignored.
 */
package com.lansosdk.box;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 缓存文件: 数据依次追加到文件末尾; 每次写入后即在文件中(边写边读的缓存也能读到).
 */
public class CacheFile {

    private final String path;
    private OutputStream out;

    /** 新的临时缓存文件. */
    public CacheFile() {
        this(AudioTrackExtractor.tempPath(".pcm"));
    }

    public CacheFile(String path) {
        this.path = path;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            // If the file cannot be opened, out stays null, so every write is dropped while finish
            // still returns the path.
            out = null;
        }
    }

    public void write(byte[] data) {
        if (out != null && data != null) {
            try {
                out.write(data);
            } catch (IOException e) {
                close();
            }
        }
    }

    public void append(byte[] data) {
        write(data);
    }

    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }

    /** 写完, 返回文件路径. */
    public String finish() {
        close();
        return path;
    }
}
