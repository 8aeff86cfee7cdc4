/*
 * Static helpers that copy APK assets into app storage, save files and bitmaps into the shared
 * photo album, and do small read, write, delete and extension checks. The copyAssets overloads and
 * copyAeAssets write into the directory returned by LanSongFileUtil.getPath(), and only when the
 * target is absent, so a later call returns the cached path without reading the asset again. The
 * album methods first call createDirIfNotExist(), then write into shootPath through copyFile or
 * Bitmap.compress, then ask MediaScannerConnection to index the new file so gallery apps list it.
 * Caught exceptions are printed, and the method returns null, "" or false instead, or, for the
 * void writers, simply stops.
 */
package com.bridatix.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lansosdk.box.LSOLog;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileUtil {

    public static final String configurationFileName = "configuration.json";

    /** Created by createDirIfNotExist(), with shootPath that the album methods write into. */
    private static final String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/bridatix";

    /**
     * Album folder that createDirIfNotExist() makes and that every album save writes into.
     */
    public static final String shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
    /**
     * Suffix appended in getVideoCachePath; it carries its own leading slash.
     */
    public static final String videoCache = "/videoCache";


    /**
     * <p>
     * 从assets 目录中复制文件,输出到SDK目录下;文件已存在时直接返回其路径
     *
     * @param context   Context
     * @param assetFile String 原文件路径  (assets目录下的路径)
     * @return 输出文件路径,失败时为null
     */
    public static String copyAssets(Context context, String assetFile) {
        String outFileName;
        // The separator is added only when getPath() lacks a trailing slash, so "/sdk" and "/sdk/"
        // with "a.png" both give "/sdk/a.png".
        if (LanSongFileUtil.getPath() != null && !LanSongFileUtil.getPath().endsWith("/")) {
            outFileName = LanSongFileUtil.getPath() + "/" + assetFile;
        } else {
            outFileName = LanSongFileUtil.getPath() + assetFile;
        }
        File file = new File(LanSongFileUtil.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // The target's existence is the cache check: an existing file of that name is returned
            // as is, without comparing it to the asset.
            if (!new File(outFileName).exists()) {
                InputStream inputStream = context.getAssets().open(assetFile);
                FileOutputStream outputStream = new FileOutputStream(outFileName);
                byte[] buf = new byte[7168];
                int c;
                while ((c = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, c);
                }
                outputStream.close();
                inputStream.close();
                return outFileName;
            } else {   //exist.
                Log.i("copyFile", "CopyFileFromAssets.copyAssets() is not work. file existe:" + outFileName);
                return outFileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Uses the same cache-then-copy flow as the one-argument form, but the asset is opened as
     * folderName + "/" + fileName and a successful copy is logged.
     */
    public static String copyAssets(Context context, String folderName, String fileName) {
        //目标文件路径.
        String outFileName = "";
        if (!LanSongFileUtil.getPath().endsWith("/")) {
            outFileName = LanSongFileUtil.getPath() + "/" + folderName + fileName;
        } else {
            outFileName = LanSongFileUtil.getPath() + folderName + fileName;
        }
        File file = new File(LanSongFileUtil.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            if (!new File(outFileName).exists()) {
                String srcFileName = folderName + "/" + fileName;
                InputStream inputStream = context.getAssets().open(srcFileName);

                FileOutputStream outputStream = new FileOutputStream(outFileName);
                byte[] buf = new byte[7168];
                int c;
                while ((c = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, c);
                }
                outputStream.close();
                inputStream.close();
                Log.i("copyFile", "CopyFileFromAssets.copyAssets() is  success. file save to:" + outFileName);
                return outFileName;
            } else {   //存在.
                Log.w("copyFile", "CopyFileFromAssets.copyAssets() is  not work. file existe:" + outFileName);
                return outFileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>
     * 从assets 目录中复制文件,输出到SDK目录下的子目录中
     *
     * @param context      Context
     * @param folderName   String,输出子目录,拼接在SDK目录之后。
     * @param childFileStr String,assets下的文件路径,如AnimAssets/star/20.png
     * @param newFileName  String,输出的文件名,如 111.png
     */
    public static String copyAssets(Context context, String folderName, String childFileStr, String newFileName) {
        // Here the SDK path plus folderName becomes a directory that is created with mkdirs before
        // use, and the copy is written under it as newFileName, so the output name can differ from
        // the asset's name.
        String assetFile = "";
        //目标文件路径.
        String outFileName = LanSongFileUtil.getPath() + folderName;
        File file = new File(outFileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        assetFile = outFileName + "/" + newFileName;

        InputStream inputStream;
        try {
            if (!new File(assetFile).exists()) {
                inputStream = context.getAssets().open(childFileStr);
                FileOutputStream outputStream = new FileOutputStream(assetFile);
                byte[] buf = new byte[7168];
                int c;
                while ((c = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, c);
                }
                outputStream.close();
                inputStream.close();
                return assetFile;
            } else {
                Log.i("copyFile", "CopyFileFromAssets.copyAssets() is not work. file existe:" + assetFile);
                return assetFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * <p>
     * 从assets/AeAssets 目录中复制文件,输出到SDK目录下
     *
     * @param context  Context
     * @param fileName String ,如aa.mp4等. ,
     * @return 输出文件路径,失败时为null
     */
    public static String copyAeAssets(Context context, String fileName) {
        //目标文件路径.
        String outFileName = "";
        // Only the asset side carries the AeAssets folder; the output lands directly in the SDK
        // directory, e.g. "aa.mp4" is read from AeAssets/aa.mp4 and written as <path>/aa.mp4.
        if (!LanSongFileUtil.getPath().endsWith("/")) {
            outFileName = LanSongFileUtil.getPath() + "/" + fileName;
        } else {
            outFileName = LanSongFileUtil.getPath() + fileName;
        }
        File file = new File(LanSongFileUtil.getPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            if (!new File(outFileName).exists()) {
                String srcFileName = "AeAssets/" + fileName;
                InputStream inputStream = context.getAssets().open(srcFileName);

                FileOutputStream outputStream = new FileOutputStream(outFileName);
                byte[] buf = new byte[7168];
                int c;
                while ((c = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, c);
                }
                outputStream.close();
                inputStream.close();
                Log.i("copyFile", "CopyFileFromAssets.copyAssets() is  success. file save to:" + outFileName);
                return outFileName;
            } else {   //存在.
                Log.w("copyFile", "CopyFileFromAssets.copyAssets() is  not work. file existe:" + outFileName);
                return outFileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取视频缓存地址
     *
     * @param context
     * @return
     */
    public static String getVideoCachePath(Context context) {
        String cachePath;
        // External app-specific storage is used when it is mounted or cannot be removed; otherwise
        // the internal files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        // Only the path is built here; the directory is not created, e.g. ".../files" becomes
        // ".../files/videoCache".
        cachePath += videoCache;
        return cachePath;
    }

    /**
     * Returns false for an empty path or a missing source file; otherwise it returns the result of
     * copyFile.
     */
    public static boolean saveFileToAlbum2(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        createDirIfNotExist();
        // The target keeps the source's name, so an album file with that name is overwritten; a
        // source already inside shootPath resolves to itself, and copyFile refuses it.
        File newFile = new File(shootPath + "/" + file.getName());
        boolean success = copyFile(file, newFile);
        // Asks the media scanner to index the new file so gallery apps list it; no MIME type or
        // callback is given.
        MediaScannerConnection.scanFile(context,
                new String[]{newFile.getPath()},
                null, null);
        return success;
    }

    /**
     * Path-returning variant: "" stands for an empty path, a missing source or a failed copy, and
     * the scan is only requested after a successful copy.
     */
    public static String saveFileToAlbum(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return "";
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        createDirIfNotExist();
        File newFile = new File(shootPath + "/" + file.getName());
        boolean success = copyFile(file, newFile);
        if (!success)
            return "";

        MediaScannerConnection.scanFile(context,
                new String[]{newFile.getPath()},
                null, null);
        return newFile.getPath();
    }

    /**
     * Writes the bitmap as a new PNG in shootPath and returns its path, or null when the bitmap is
     * null or writing fails.
     */
    public static String saveBitmapToAlbum(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            // The name is the current time in milliseconds plus ".png"; only the path is built
            // here, and the folder is made on the next line before the stream opens.
            File file = new File(shootPath + "/" + System.currentTimeMillis() + ".png");
            createDirIfNotExist();
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // PNG is lossless, so the quality argument 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                bos.close();
                MediaScannerConnection.scanFile(context,
                        new String[]{file.getPath()},
                        null, null);
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Returns "" for a null bitmap, an empty dir or a write error.
     */
    public static String saveBitmapToDir(Bitmap bitmap, String dir, String fileName) {
        if (bitmap != null && !"".equalsIgnoreCase(dir)) {
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // ".png" is appended to fileName, e.g. dir "/x" and fileName "cover" give
            // "/x/cover.png"; an existing file of that name is overwritten.
            File file = new File(dir + "/" + fileName + ".png");
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return file.getPath();
        }

        return "";
    }

    /**
     * Returns the written file, or null when the file cannot be created or written.
     */
    public static File saveJson(String base, String fileName, String jsonText) {
        File dirFile = new File(base);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // base is created first because createNewFile inside createFile fails when the parent
        // directory is missing.
        File file = createFile(base + "/" + fileName);
        if (file != null) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                // The text is encoded in the platform default charset and replaces any previous
                // content of the file.
                bos.write(jsonText.getBytes());
                bos.close();
                return file;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * An empty path or content means nothing is written; if createFile yields null, the exception
     * thrown by the stream constructor is caught and printed.
     */
    public static void writeFile(String path, String content) {
        if ("".equalsIgnoreCase(content) || "".equalsIgnoreCase(path)) {
            return;
        }
        File file = createFile(path);

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(content.getBytes());
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file as text in 1024-byte chunks; returns "" when the file does not exist or
     * reading fails.
     */
    public static String readVideoCache(String path) {

        if (new File(path).exists()) {
            BufferedInputStream bis;
            try {
                bis = new BufferedInputStream(new FileInputStream(new File(path)));
                StringBuilder sb = new StringBuilder();
                byte[] bytes = new byte[1024];
                int len;
                while ((len = bis.read(bytes)) != -1) {
                    sb.append(new String(bytes, 0, len));
                }
                return sb.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Asks MediaStore for the MICRO_KIND thumbnail of the video row videoId, decoded as ARGB_8888
     * without dithering.
     */
    public static Bitmap getVideoThumbnail(Context context, long videoId) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
        return bitmap;
    }

    /**
     * A missing file is ignored; only a failed delete of an existing file is logged.
     */
    public static void deleteFile(String path) {
        if ("".equalsIgnoreCase(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            if (!file.delete()) {
                Log.e("BridatixSDK Error ", "Delete File Error : delete  file  failed  (path : " + path + ")");
            }
        }
    }

    /**
     * Deletes the tree bottom-up: files are removed, subdirectories recurse with hasRoot true so
     * they are removed too, and the starting directory goes only when hasRoot is true. E.g.
     * deleteDir("/c", false) empties /c but keeps it.
     */
    public static void deleteDir(String path, boolean hasRoot) {
        if (!"".equalsIgnoreCase(path)) {
            File dirFile = new File(path);
            if (dirFile.exists()) {
                for (File f : dirFile.listFiles()) {
                    if (f.isDirectory()) {
                        deleteDir(f.getAbsolutePath(), true);
                    } else {
                        if (!f.delete()) {
                            Log.e("BridatixSDK Error ", "Delete File Error : delete  file  failed  (path : " + f.getPath() + ")");
                        }
                    }
                }
                if (hasRoot) {
                    dirFile.delete();
                }
            }
        }
    }

    /**
     * Both album directories are made before any album write; mkdirs returns false without error
     * when they already exist.
     */
    public static void createDirIfNotExist() {
        new File(shootPath).mkdirs();
        File dirFile = new File(rootPath);
        if (!dirFile.exists()) {
            try {
                dirFile.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so concurrent callers do not race between the exists check and createNewFile.
     * An existing file is returned unchanged, not truncated; null means creation threw, for
     * example because the parent directory is missing.
     */
    public static synchronized File createFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    /**
     * True when anything exists at path, whether a file or a directory.
     */
    public static boolean dirIfNotExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Accepts by extension only, case-insensitively: mp3, mp4, wav, m4a or aac, e.g. "song.MP3"
     * passes; anything else is logged and rejected.
     */
    public static boolean supportAudioFormat(String path) {

        String sufix = getFileSuffix(path);
        if ("mp3".equalsIgnoreCase(sufix) ||
                "mp4".equalsIgnoreCase(sufix) ||
                "wav".equalsIgnoreCase(sufix) ||
                "m4a".equalsIgnoreCase(sufix) ||
                "aac".equalsIgnoreCase(sufix)) {
            return true;
        }
        LSOLog.e("supportAudioFormat error. path:" + path);
        return false;
    }

    /**
     * Returns the text after the last dot, or "" for null or when there is no dot, e.g. "a.tar.gz"
     * gives "gz" and "a." gives "".
     */
    private static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf('.');
        if (index > -1) {
            return path.substring(index + 1);
        }
        return "";
    }


    /**
     * 根据扩展名判断是否是pic
     */
    public static boolean isImage(String imgPath){
        // Case-insensitive match on jpg, jpeg, png or webp, e.g. "photo.JPG" is true and "x.gif"
        // is false.
        String sufix = getFileSuffix(imgPath);
        if ("jpg".equalsIgnoreCase(sufix) ||
                "JPEG".equalsIgnoreCase(sufix) ||
                "png".equalsIgnoreCase(sufix) ||
                "WebP".equalsIgnoreCase(sufix) ){
            return true;
        }
        return false;
    }

    /**
     * Copies src to dst in 500 KB chunks, overwriting dst; false means identical paths or an I/O
     * error.
     */
    public static boolean copyFile(File src, File dst) {
        // Opening an output stream on the source itself would truncate it before it is read, so
        // identical absolute paths are refused up front.
        if (src.getAbsolutePath().equals(dst.getAbsolutePath()))
            return false;

        try {
            FileInputStream inputStream = new FileInputStream(src);
            FileOutputStream outputStream = new FileOutputStream(dst);
            byte[] buffer = new byte[500 * 1024];
            int count;
            // read returns -1 at the end of the stream, which is what ends the loop.
            while ((count = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, count);
            }

            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Encodes str with the platform default charset and then decodes those bytes as UTF-8; the
     * result stays "" only if UTF-8 were unsupported.
     */
    public static String stringTranscode(String str) {
        String result = "";
        try {
            result = new String(str.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("BridaTixSDK Error ", " string Transcode fail    ");
        }
        return result;
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only mounted storage counts as not mounted.
     */
    public static boolean isSDMounted() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

}
