package com.bridatix.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridatix.common.bean.MediaEntityBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's videos, pictures and music from MediaStore (newest first, type "video", "image" or
 * "audio", durations in ms), and the selection a picker hands to the screen that opened it.
 * Loads run on a background thread and report there.
 *
 * The selection: setSelects keeps a copy of the picker's list, so the picker may clear its own
 * afterwards; getSelects is the current selection; cancelSelected starts a new, empty one and
 * leaves the list handed out before untouched. The added paths name files already used in the
 * editor; findAddedVideo and findAddedPicture mark them in the loaded lists.
 */
public class LocalMediaLoader {

    /**
     * Both callbacks arrive on the loader's background thread, not the main thread.
     */
    public interface OnLoadMediaListener {
        void onComplete();

        void onError();
    }

    /** The text colours offered in the editor's text styles. */
    public static int[] colors = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFFE2C55, 0xFFFF9800, 0xFFFFEB3B,
            0xFF8BC34A, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63};

    private static LocalMediaLoader instance;

    private final Context context;
    /**
     * One thread for all loads, so they run one at a time in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because a load builds its new list fully and then swaps it in from the background
     * thread, while the screens read it from theirs.
     */
    private volatile List<MediaEntityBean> videos = new ArrayList<>();
    private volatile List<MediaEntityBean> pictures = new ArrayList<>();
    private volatile List<MediaEntityBean> musics = new ArrayList<>();
    private List<MediaEntityBean> selects = new ArrayList<>();
    /**
     * getAddedPathList hands out this list itself. Paths put into it are what markAdded and
     * cancelSelected(String) match, ignoring case.
     */
    private final List<String> addedPathList = new ArrayList<>();

    private LocalMediaLoader(Context context) {
        // Kept as the application context so this long-lived instance holds no activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; later ones are ignored.
     */
    public static synchronized LocalMediaLoader getInstance(Context context) {
        if (instance == null) {
            instance = new LocalMediaLoader(context);
        }
        return instance;
    }

    /********************************************  loading  **********************************************************/

    public void loadVideo(final OnLoadMediaListener listener) {
        executor.execute(() -> {
            List<MediaEntityBean> list = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video");
            // A failed query keeps the previous list and reports onError.
            if (list != null) {
                videos = list;
            }
            report(listener, list != null);
        });
    }

    public void loadPicture(final OnLoadMediaListener listener) {
        executor.execute(() -> {
            List<MediaEntityBean> list = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image");
            if (list != null) {
                pictures = list;
            }
            report(listener, list != null);
        });
    }

    public void loadMusic(final OnLoadMediaListener listener) {
        executor.execute(() -> {
            List<MediaEntityBean> list = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio");
            if (list != null) {
                musics = list;
            }
            report(listener, list != null);
        });
    }

    private static void report(OnLoadMediaListener listener, boolean ok) {
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.onComplete();
        } else {
            listener.onError();
        }
    }

    /**
     * The rows of one media table with a file and some content: a positive size, and for videos and
     * music a positive duration. Null when the table can't be read.
     */
    private List<MediaEntityBean> query(Uri uri, String type) {
        // Images get no duration column and no duration condition.
        boolean timed = !"image".equals(type);
        boolean audio = "audio".equals(type);
        List<String> columns = new ArrayList<>(Arrays.asList(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT));
        if (timed) {
            columns.add(MediaStore.Video.VideoColumns.DURATION);
        }
        if (audio) {
            columns.add(MediaStore.MediaColumns.TITLE);
            columns.add(MediaStore.Audio.AudioColumns.ARTIST);
        }
        // The cursor indices below follow this order. Duration is index 7 only for videos and
        // music, and title 8 and artist 9 only for music, which also has the duration.
        String[] projection = columns.toArray(new String[0]);
        // For videos this is "_size > ? AND duration > ?" with args "0", "0"; for images only the
        // size half and one "0".
        String selection = MediaStore.MediaColumns.SIZE + " > ?" + (timed ? " AND " + MediaStore.Video.VideoColumns.DURATION + " > ?" : "");
        String[] args = timed ? new String[]{"0", "0"} : new String[]{"0"};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return null;
            }
            List<MediaEntityBean> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                MediaEntityBean bean = new MediaEntityBean();
                bean.id = cursor.getLong(0);
                bean.path = cursor.getString(1);
                bean.name = cursor.getString(2);
                bean.size = cursor.getLong(3);
                bean.date = cursor.getLong(4);
                // A missing width or height reads as 0, e.g. "0x0".
                bean.resolution = cursor.getInt(5) + "x" + cursor.getInt(6);
                bean.type = type;
                if (timed) {
                    bean.duration = cursor.getLong(7);
                }
                if (audio) {
                    // A null title falls back to the display name.
                    bean.name = cursor.isNull(8) ? bean.name : cursor.getString(8);
                    bean.author = cursor.getString(9);
                }
                list.add(bean);
            }
            return list;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<MediaEntityBean> getVideos() {
        return videos;
    }

    public List<MediaEntityBean> getPictures() {
        return pictures;
    }

    public List<MediaEntityBean> getMusics() {
        return musics;
    }

    /********************************************  selection  **********************************************************/

    public List<MediaEntityBean> getSelects() {
        return selects;
    }

    public void setSelects(List<MediaEntityBean> list) {
        // A copy, so later changes to the caller's list don't reach the selection.
        selects = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Unmarks the selected items in the loaded lists and starts a new, empty selection. */
    public void cancelSelected() {
        // With false the added marks stay; only the selection marks go.
        for (MediaEntityBean bean : selects) {
            unmark(find(bean.path), false);
        }
        // A new list, so a list handed out by getSelects keeps its items.
        selects = new ArrayList<>();
    }

    /** Drops an item (by path) from the selection and unmarks it. */
    public void cancelSelected(MediaEntityBean bean) {
        removeFromSelects(bean.path);
        unmark(find(bean.path), false);
    }

    /**
     * Frees the file of the given path for a new choice: no longer selected nor added. False when
     * no loaded video or picture has that path.
     */
    public boolean cancelSelected(String path) {
        if (path == null) {
            return false;
        }
        removeFromSelects(path);
        // Walks backwards so a removal doesn't shift entries still to be checked; every
        // case-insensitive duplicate goes.
        for (int i = addedPathList.size() - 1; i >= 0; i--) {
            if (path.equalsIgnoreCase(addedPathList.get(i))) {
                addedPathList.remove(i);
            }
        }
        MediaEntityBean bean = find(path);
        unmark(bean, true);
        return bean != null;
    }

    public void cancelAllSelectedOrAdded() {
        selects = new ArrayList<>();
        addedPathList.clear();
        for (MediaEntityBean bean : videos) {
            unmark(bean, true);
        }
        for (MediaEntityBean bean : pictures) {
            unmark(bean, true);
        }
    }

    /**
     * Only the marks in the loaded videos change; the selection and the added paths stay.
     */
    public void cancelVideoAddedAndSelected() {
        for (MediaEntityBean bean : videos) {
            unmark(bean, true);
        }
    }

    public void cancelPictureAddedAndSelected() {
        for (MediaEntityBean bean : pictures) {
            unmark(bean, true);
        }
    }

    public void findAddedVideo() {
        markAdded(videos);
    }

    public void findAddedPicture() {
        markAdded(pictures);
    }

    public List<String> getAddedPathList() {
        return addedPathList;
    }

    /** The index of the item with the bean's path in the videos (type "video...") or pictures, or -1. */
    public int findResIndex(MediaEntityBean bean) {
        // A null type, or anything not starting with "video", searches the pictures.
        List<MediaEntityBean> list = bean.type != null && bean.type.startsWith("video") ? videos : pictures;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).path != null && list.get(i).path.equalsIgnoreCase(bean.path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only sets the added mark, never clears it; unmark with true does that.
     */
    private void markAdded(List<MediaEntityBean> list) {
        for (MediaEntityBean bean : list) {
            for (String path : addedPathList) {
                if (path != null && path.equalsIgnoreCase(bean.path)) {
                    bean.added = true;
                    break;
                }
            }
        }
    }

    private void removeFromSelects(String path) {
        List<MediaEntityBean> kept = new ArrayList<>();
        for (MediaEntityBean bean : selects) {
            // Beans without a path always stay.
            if (bean.path == null || !bean.path.equalsIgnoreCase(path)) {
                kept.add(bean);
            }
        }
        selects = kept;
    }

    /**
     * Videos are searched before pictures and the first case-insensitive match wins.
     */
    private MediaEntityBean find(String path) {
        if (path == null) {
            return null;
        }
        List<MediaEntityBean> all = new ArrayList<>(videos);
        all.addAll(pictures);
        for (MediaEntityBean bean : all) {
            if (path.equalsIgnoreCase(bean.path)) {
                return bean;
            }
        }
        return null;
    }

    private static void unmark(MediaEntityBean bean, boolean added) {
        if (bean == null) {
            return;
        }
        bean.selected = false;
        // -1 means the item has no place in the selection order.
        bean.selectedPosition = -1;
        if (added) {
            bean.added = false;
        }
    }
}
