/*
 * Reads assets fully into memory and cuts byte arrays into fixed-size pieces. readFile and
 * readAudioFile size their buffer from available() and fill it through readFully, which keeps
 * reading until the buffer is full or the stream ends.
 */
package com.bridatix.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FucUtil {
    /**
     * read a file which is in the assets directory.
     */
    public static String readFile(Context context, String file, String encode) {
        String text = "";

        // 获取assets资源管理器
        try {
            InputStream is = null;
            is = context.getAssets().open(file);
            // 获取文件的字节数
            int size = is.available();
            // 创建byte数组
            byte[] buffer = new byte[size];
            // 将文件中的数据到入到字节数组中
            int count = readFully(is, buffer);

            is.close();
            // Only the count bytes actually read are decoded; an unknown encode name or any I/O
            // error leaves text as "".
            text = new String(buffer, 0, count, encode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Copies the first length bytes of buffer into pieces of spiltSize, with the last piece
     * holding the rest, e.g. length 10 and spiltSize 4 give pieces of 4, 4 and 2. A non-positive
     * size, a null buffer or a length beyond the array gives an empty list.
     */
    public static ArrayList<byte[]> splitBuffer(byte[] buffer, int length, int spiltSize) {
        ArrayList<byte[]> list = new ArrayList<>();
        if (spiltSize <= 0 || length <= 0 || buffer == null || buffer.length < length) {
            return list;
        }
        int size = 0;
        while (size < length) {
            int left = length - size;
            if (spiltSize < left) {
                byte[] sglBuffer = new byte[spiltSize];
                System.arraycopy(buffer, size, sglBuffer, 0, spiltSize);
                list.add(sglBuffer);
                size += spiltSize;
            } else {
                byte[] sglBuffer = new byte[left];
                System.arraycopy(buffer, size, sglBuffer, 0, left);
                list.add(sglBuffer);
                size += left;
            }
        }
        return list;
    }

    public static byte[] readAudioFile(Context context, String filename) {
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(filename);
            // Relies on available() for the size. It returns null on IOException.
            int length = is.available();
            byte[] data = new byte[length];
            readFully(is, data);
            is.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Reads until buffer is full or the stream ends; the count read. */
    private static int readFully(InputStream is, byte[] buffer) throws IOException {
        int count = 0;
        int n;
        // read may return fewer bytes than asked for, so each pass asks only for the remaining
        // space and advances the offset by n.
        while (count < buffer.length && (n = is.read(buffer, count, buffer.length - count)) != -1) {
            count += n;
        }
        return count;
    }
}
