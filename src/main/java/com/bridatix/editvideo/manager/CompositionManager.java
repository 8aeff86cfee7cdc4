package com.bridatix.editvideo.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bridatix.common.R;
import com.bridatix.common.bean.FilterBean;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.bean.TextInfo;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.LIIILog;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.view.CustomText;
import com.bridatix.editvideo.util.VideoEditResourceUtil;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOEffect;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORatioType;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnVideoReverseListener;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑合成类
 * 管理所有的 ConnectLayer
 * 管理所有的添加的元素
 */

public class CompositionManager {
    /**
     * True when the device runs API level 29 or higher; it is set once in the constructor and not
     * changed anywhere else in this class.
     */
    public boolean isQ ;
    private LSOEditPlayer editPlayer;
    private Context context;
    /**
     * Index into connectLayers of the selected clip. Nothing here keeps it in range, so the
     * getters check bounds and return null for -1 or for an index past the end, for example after
     * the last clip is deleted.
     */
    private int currentPosition = 0; //当前video在列表中的位置
    /**
     * Kept in the same order as the player's concat track, so list index i is clip i on the
     * timeline; deleteConnectLayer rewrites each ConnectLayer's position to match its index.
     * clean() sets this list to null.
     */
    private List<ConnectLayer> connectLayers = new ArrayList<>();
    /**
     * Overlays in the order they were added; recordAllOperation saves this index as each element's
     * order, and setMute/cancelMute use it to index layerVolume.
     */
    private List<TotalLayer> addedLayers = new ArrayList<>(); //其他添加的图层
    /**
     * Sum of getDuration() over all clips. It changes only in updateInfo, and the default timing
     * in the bitmap, GIF and text add methods clamps against it.
     */
    private long mTotalDurationUs = 0;

    private OnCurrentLayerChangeListener onCurrentLayerChangeListener;
    private OnAddedLayerListener onAddedLayerListener;
    private OnConnectVideoEventListener onConnectVideoEventListener;
    private ConnectLayer.OnPassKeyFrameListener onPassKeyFrameListener;
    private ConnectLayer.OnKeyFrameListener onKeyFrameListener;

    /**
     * Goes from false to true on the first cut of any clip and is never reset in this class.
     */
    private boolean isCutoffVideo = false;
    /**
     * Last ratio passed to setVideoSizeRatio.
     */
    private LSORatioType lsoRatioType = LSORatioType.RATIO_NONE;
    /**
     * The MV effect layer that has been added to the player but not yet committed. Non-null means
     * a preview or a cache replay is pending; addLSOMvEffectComplete or cancelLSOMvEffect clears
     * it together with the two path fields below.
     */
    private LSOLayer mvEffect;

    /**
     * Colour and mask video paths of the pending MV effect; they are copied into the TotalLayer on
     * commit so that savePlayerOperation can write them out.
     */
    private String mvColorPath = "";
    private String mvMaskPath = "";

    public boolean loadingVideoCache = false;

    //加载缓存时 异步操作的 index
    private int asyncPlayerOperationIndex = 0;
    /**
     * Indices into the record's element list for the pip and effect overlays that
     * loadVideoPlayerOperation defers; asyncPlayerOperationIndex is the cursor that each
     * completion callback advances.
     */
    private List<Integer> asyncPlayerOperationIndexes = new ArrayList<>();
    /**
     * Cursor and queue for clips that need reversing during a cache load. The queue holds clip
     * indices, and the cursor advances only when a reversal's completion callback fires.
     */
    private int asyncOperationIndex = 0;
    private List<Integer> asyncOperationIndexes = new ArrayList<>();

    private OnLoadVideoCacheListener onLoadVideoCacheListener;

    /**
     * Stores the player and context and records the API-level flag; it makes no calls on the
     * player.
     */
    public CompositionManager(LSOEditPlayer editPlayer, Context context) {
        this.editPlayer = editPlayer;
        this.context = context;
        if (Build.VERSION.SDK_INT  >= 29 ){
            isQ = true ;
        }else {
            isQ = false ;
        }
    }

    public LSOEditPlayer getEditPlayer() {
        return editPlayer;
    }

    /**
     * Returns the live list, so changes made by callers change what this manager sees; after
     * clean() it returns null.
     */
    public List<ConnectLayer> getConnectLayers() {
        return connectLayers;
    }

    /**
     * Returns the live list of overlays, or null after clean().
     */
    public List<TotalLayer> getAddedLayers() {
        return addedLayers;
    }

    /**
     * Returns the concat LSOLayer of the selected clip, or null when currentPosition is -1 or past
     * the end.
     */
    public LSOLayer getCurrentLayer() {
        if (currentPosition >= 0 && currentPosition < connectLayers.size())
            return connectLayers.get(currentPosition).getLsoConcatVideoLayer();
        return null;
    }

    /**
     * Bounds-checked lookup used by most loops here; an out-of-range index gives null instead of
     * throwing.
     */
    public LSOLayer getLayerByIndex(int index) {
        if (index >= 0 && index < connectLayers.size())
            return connectLayers.get(index).getLsoConcatVideoLayer();
        return null;
    }

    /**
     * Same bounds rule as getLayerByIndex, but returns the ConnectLayer wrapper with its
     * background, transition and keyframe state.
     */
    public ConnectLayer getConnectLayer(int index) {
        if (index >= 0 && index < connectLayers.size())
            return connectLayers.get(index);
        else return null;
    }

    public ConnectLayer getCurrentConnectLayer() {
        if (currentPosition >= 0 && currentPosition < connectLayers.size())
            return connectLayers.get(currentPosition);
        return null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * No range check; any value is accepted, and the bounds-checked getters decide later whether
     * it refers to a clip.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Every clip and overlay is deselected first, so -1 means "deselect everything". A position at
     * or beyond the clip count also ends with nothing selected and currentPosition unchanged. For
     * a valid position the listener is called with the new index first and the previous index
     * second, with isCLick true, and only when the selection actually changes.
     */
    public void checkLayer(int position) {
        unselectedAllLayer();
        if (position == -1)
            return;
        if (position < connectLayers.size()) {
            getLayerByIndex(position).setSelected(true);
            if (currentPosition != position)
                onCurrentLayerChangeListener.onCurrentLayerChange(position, currentPosition, true);
            currentPosition = position;
        }
    }

    /**
     * Finds the clip under the playhead by subtracting each clip's thumbnail duration until the
     * remainder is zero or less. Example: thumbnails of 5 s and 4 s with the playhead at 7 s leave
     * 2 s after clip 0, so the loop continues, and -2 s after clip 1, so clip 1 is chosen. A
     * playhead past the last clip leaves currentPosition unchanged, and with a single clip the
     * position is forced to 0 without notifying.
     */
    public void autoChangeCurrentPosition(long currentTimeUs) {
        if (connectLayers.size() == 1) {
            currentPosition = 0;
            return;
        }
        for (int i = 0; i < connectLayers.size(); i++) {
            // currentTimeUs is reused as the remaining time; once it is at or below zero, its
            // magnitude is how far the playhead sits before the end of clip i.
            currentTimeUs = currentTimeUs - getLayerByIndex(i).getThumbnailDurationUs();
            if (currentTimeUs > 0)
                continue;
            // When clip i has a transition and the playhead lies within that transition's duration
            // before the clip's end, the method returns without switching. Example: a remainder of
            // -2 s with a 3 s transition gives -2 + 3 > 0, so there is no switch; with a 1 s
            // transition the switch happens and the listener gets the old index then the new one,
            // with isCLick false.
            if (currentPosition != i) {
                //转场
                if (getConnectLayer(i).getTransitionDurationUs() != 0 && currentTimeUs + getConnectLayer(i).getTransitionDurationUs() > 0) {
                    return;
                }

                if (onCurrentLayerChangeListener != null)
                    onCurrentLayerChangeListener.onCurrentLayerChange(currentPosition, i, false);
                currentPosition = i;
            }
            break;
        }
    }

    /**
     * Recomputes the total duration and total thumbnail width from scratch. Every append, insert,
     * replace and delete calls it as its last step, so both values reflect the list only after
     * those methods return.
     */
    public void updateInfo() {
        mTotalDurationUs = 0;
        mVideoThumbnailsWidth = 0;
        for (int i = 0; i < connectLayers.size(); i++) {
            mTotalDurationUs += connectLayers.get(i).getDuration();
            mVideoThumbnailsWidth += connectLayers.get(i).getThumbnailsWidth();
        }
    }


    //获取所有视频的初始时间
    public List<Integer> getAllVideoStartTime() {
        // Returns null, not an empty list, when there are no clips. Each start is cut to whole
        // seconds by integer division, so 2,500,000 µs becomes 2.
        if (connectLayers.size() == 0) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < connectLayers.size(); i++) {
            list.add((int) (connectLayers.get(i).getStartTimeUs() / 1000 / 1000));
        }
        return list;
    }

    //获取视频总时长
    public long getTotalDurationUs() {
        // Reflects the last updateInfo call, not a live query of the player.
        return mTotalDurationUs;
    }

    /**
     * Sums cutEnd minus cutStart over every clip, not only the selected one; for example, cuts of
     * 0–3 s and 1–5 s give 7 s. It returns -1 only when currentPosition is exactly -1.
     */
    public long getCutDurationUs() {
        long cutDuration = -1;
        if (currentPosition != -1) {
            cutDuration = 0;
            for (int i = 0; i < connectLayers.size(); i++) {
                cutDuration += connectLayers.get(i).getLsoConcatVideoLayer().getCutEndTimeUs() - connectLayers.get(i).getLsoConcatVideoLayer().getCutStartTimeUs();
            }
        }
        return cutDuration;
    }


    //计算视频的相对时间
    public long calculateRelativeTime(long absoluteTime) {
        // Turns a timeline time into a time inside the selected clip by subtracting the thumbnail
        // durations of the clips before it. Example: thumbnails of 5 s and 4 s, selected clip 2
        // and a time of 11 s give 11 - 5 - 4 = 2 s. If the remainder drops below zero first, the
        // time lies in an earlier clip and the offset within that clip is returned: at 7 s, 7 - 5
        // = 2 and 2 - 4 < 0, so 2 s is returned.
        if (currentPosition < 1) {
            return absoluteTime;
        } else {
            for (int i = 0; i < currentPosition; i++) {
                absoluteTime = absoluteTime - getLayerByIndex(i).getThumbnailDurationUs();
                if (absoluteTime < 0) {
                    // Adds back the duration that was just subtracted, giving the offset inside
                    // clip i rather than a negative number.
                    return absoluteTime + getLayerByIndex(i).getThumbnailDurationUs();
                }
            }
            return absoluteTime;
        }
    }
    //计算当前应插入的位置
    private int calculateInsertIndex(long absoluteTime) {
        // Chooses whether inserted media goes before the selected clip (currentPosition) or after
        // it (currentPosition + 1) by checking whether the playhead is in the first or second half
        // of that clip. Time 0 on the first clip always inserts at the front.
        if (absoluteTime == 0 && currentPosition == 0)
            return 0;

        // First clip: with a 6 s thumbnail duration, a playhead at 2 s satisfies 2 <= 3 and
        // inserts at 0, while 4 s inserts at 1.
        if (currentPosition < 1) {
            if (absoluteTime <= getLayerByIndex(currentPosition).getThumbnailDurationUs() / 2)
                return currentPosition;
            else
                return currentPosition + 1;
        } else {
            // Starts as the previous clip's thumbnail duration so that the difference below
            // measures how far before that clip's end its transition starts in the composition;
            // the variable then holds this overlap, not the thumbnail length.
            long transitionDuration = getLayerByIndex(currentPosition-1).getThumbnailDurationUs();
            if (getLayerByIndex(currentPosition-1).getTransitionStartTimeOfComp()!=0){
                 long dValue =  transitionDuration - getLayerByIndex(currentPosition-1).getTransitionStartTimeOfComp();
                 // Overlaps of up to 3 s (3,000,000 µs) are kept as an absolute value; larger
                 // gaps, and a transition start of 0, count as no overlap.
                 if (Math.abs(dValue)<=3000000){
                   transitionDuration =  Math.abs(dValue);
                 }else {
                     transitionDuration=0;
                 }
            }else {
                transitionDuration=0;
            }
            for (int i = 0; i < currentPosition; i++) {
                // The overlap is added back just before the previous clip is subtracted, so the
                // playhead is measured from where the selected clip starts to show under the
                // transition.
                if (currentPosition - 1 == i) {
                    absoluteTime = absoluteTime + transitionDuration;
                }
                absoluteTime = absoluteTime - getLayerByIndex(i).getThumbnailDurationUs();
            }

            // The half-way test includes the overlap. Example: selected clip 1, clip 0 has a 5 s
            // thumbnail duration and a transition starting at 4 s, so the overlap is 1 s. A
            // playhead at 6 s gives 6 + 1 - 5 = 2 s, and with clip 1 at 4 s the limit is (4 + 1) /
            // 2 = 2.5 s, so the insert goes at 1.
            if (absoluteTime <= (getLayerByIndex(currentPosition).getThumbnailDurationUs() + transitionDuration) / 2)
                return currentPosition;
            else
                return currentPosition + 1;
        }
    }

    /**
     * Uses getDuration, not the thumbnail duration, and returns the first clip whose end is at or
     * after the time, so a boundary belongs to the earlier clip. Example: durations of 5 s and 4 s
     * map 5 s to 0, 6 s to 1 and 20 s to the last clip, 1. An empty list gives -1.
     */
    private int calculatePositionByTime(long absoluteTime) {
        for (int i = 0; i < connectLayers.size(); i++) {
            absoluteTime -= connectLayers.get(i).getDuration();
            if (absoluteTime <= 0) {
                return i;
            }
        }
        return connectLayers.size() - 1;
    }

    /**
     * Sum of the clips' thumbnail widths, recomputed by updateInfo alongside the total duration.
     */
    private float mVideoThumbnailsWidth;
    private int mVideoThumbnailsCount;

    //video layer added callback
    public interface OnConnectVideoListener {
        /**
         * Progress values are forwarded unchanged from the player. onComplete runs after the new
         * layers are in connectLayers and updateInfo has run.
         */
        void onProgress(int index, int count, int progress);

        void onComplete(List<LSOLayer> lsoLayers);
    }

    /**
     * onInsertVideo fires before inserted layers enter the list, onAddVideo after, with their
     * final indices; onDeleteVideo fires after removal but before the remaining clips are
     * renumbered; setVideoSpeed also reports through onReplaceVideo.
     */
    public interface OnConnectVideoEventListener {
        void onDeleteVideo(int position);

        void onAddVideo(int[] positions);

        void onReplaceVideo(int position);

        void onInsertVideo(int position);
    }

    //如果有多条视频,一次性添加, 单条视频添加 都调用这里
    private void addToConnectLayers(List<LSOLayer> lsoLayers, List<String> paths) {
        // Appends each layer in order. paths must have at least as many entries as lsoLayers
        // because entry i is paired with layer i; an empty layer list still notifies with an empty
        // array.
        int[] positions = new int[lsoLayers.size()];
        for (int i = 0; i < lsoLayers.size(); i++) {
            // When appending, the list size before the add equals the index the clip ends up at,
            // so the position given to the ConnectLayer matches its index.
            ConnectLayer connectLayer = new ConnectLayer(lsoLayers.get(i), connectLayers.size());
            // Both keyframe listeners are set now, so they must already be registered before media
            // is connected; a listener set later does not reach existing clips.
            connectLayer.setOnPassKeyFrameListener(onPassKeyFrameListener);
            connectLayer.setOnKeyFrameListener(onKeyFrameListener);
            connectLayer.setPath(paths.get(i));
            connectLayers.add(connectLayer);

            positions[i] = connectLayers.size() - 1;
        }

        if (onConnectVideoEventListener != null) {
            // The listener runs before updateInfo, so getTotalDurationUs read inside the callback
            // still returns the previous total.
            onConnectVideoEventListener.onAddVideo(positions);
        }
        //更新总时长信息
        updateInfo();
    }

    /**
     * Builds a fresh ConnectLayer for the new media at the same index. Only the old clip's blur
     * level, background colour and background image are copied across here.
     */
    private void replaceConnectLayer(LSOLayer lsoLayer, int position, String path) {
        ConnectLayer lastConnectLayer = connectLayers.get(position);
        ConnectLayer connectLayer = new ConnectLayer(lsoLayer, position);
        connectLayer.setOnPassKeyFrameListener(onPassKeyFrameListener);
        connectLayer.setOnKeyFrameListener(onKeyFrameListener);
        connectLayer.setPath(path);
        //背景
        if (lastConnectLayer.getBackgroundBlurLevel() != 0)
            connectLayer.setBackgroundBlurLevel(lastConnectLayer.getBackgroundBlurLevel());
        // Black is not copied. The leading '#' check comes before Color.parseColor, which throws
        // on strings it cannot parse.
        if (lastConnectLayer.getBackgroundColor() != "" && lastConnectLayer.getBackgroundColor().charAt(0) == '#' && !"#000000".equalsIgnoreCase(lastConnectLayer.getBackgroundColor()))
            connectLayer.setBackgroundColor(Color.parseColor(lastConnectLayer.getBackgroundColor()));
        if (!"".equalsIgnoreCase(lastConnectLayer.getBackgroundPath()))
            connectLayer.setBackgroundPath(lastConnectLayer.getBackgroundPath());
        // Replaces in place, so no other clip's index changes and no renumbering is needed.
        connectLayers.set(position, connectLayer);

        if (onConnectVideoEventListener != null) {
            onConnectVideoEventListener.onReplaceVideo(position);
        }
        updateInfo();

    }

    //如果插入多条视频,一次性添加, 单条插入 都调这里
    private void addToConnectLayers(List<LSOLayer> lsoLayers, int insertIndex, List<String> paths) {

        // Inserts the layers one after another starting at insertIndex, keeping their order.
        // Example: inserting X and Y at 1 into [A, B] gives [A, X, Y, B] and reports positions {1,
        // 2}. onInsertVideo is sent before the list changes and onAddVideo after.
        int[] positions = new int[lsoLayers.size()];
        if (onConnectVideoEventListener != null) {
            onConnectVideoEventListener.onInsertVideo(insertIndex);
        }

        for (int i = 0; i < lsoLayers.size(); i++) {
            // Each ConnectLayer is given the list size at construction time as its position.
            ConnectLayer connectLayer = new ConnectLayer(lsoLayers.get(i), connectLayers.size());
            connectLayer.setOnPassKeyFrameListener(onPassKeyFrameListener);
            connectLayer.setOnKeyFrameListener(onKeyFrameListener);
            connectLayer.setPath(paths.get(i));

            connectLayers.add(insertIndex + i, connectLayer);
            positions[i] = insertIndex + i;
        }

        if (onConnectVideoEventListener != null) {
            onConnectVideoEventListener.onAddVideo(positions);
        }
        //更新总时长信息
        updateInfo();
    }

    /**
     * Deletes the selected clip and returns its index; currentPosition itself is not changed.
     */
    public int deleteCurrentLayer() {
        return deleteConnectLayer(currentPosition);
    }

    /**
     * No bounds check: the index must refer to an existing clip. The steps run in order: release
     * the path in LocalMediaLoader, drop the adjoining transition, remove the layer from the
     * player, remove the entry from the list, notify, renumber, then update the totals.
     */
    public int deleteConnectLayer(int position) {

        LocalMediaLoader.getInstance(editPlayer.getContext()).cancelSelected(connectLayers.get(position).getPath());

        // Removes the transition on the preceding clip, which leads into the deleted clip; when
        // the first clip is deleted, its own transition is removed instead.
        if ((position - 1) >= 0)
            getLayerByIndex(position - 1).cancelTransition();
        else
            getLayerByIndex(position).cancelTransition();

        // The player removal uses the layer reference, so it is read from the list before the
        // entry is removed.
        editPlayer.removeLayerAsync(connectLayers.get(position).getLsoConcatVideoLayer());
        connectLayers.remove(position);
        if (onConnectVideoEventListener != null) {
            onConnectVideoEventListener.onDeleteVideo(position);
        }
        //刷新index
        for (int i = 0; i < connectLayers.size(); i++) {
            connectLayers.get(i).setPosition(i);
        }
        //更新总时长信息
        updateInfo();
        return position;
    }

    //连接video 可连接多个视频,一个或多个图片都可以
    public void connectLayer(List<MediaEntityBean> mediaEntityBeans,  OnConnectVideoListener onConnectVideoListener) throws Exception{
        // A null or empty list throws. With no clips yet, the media start the concat track and are
        // appended; otherwise they are inserted at the playhead. paths is built up front and
        // declared final so the async callback can pair each returned layer with the path at the
        // same index.
        if (mediaEntityBeans == null || mediaEntityBeans.size() == 0) {
            throw new Exception("resource path is null");
        } else {
            //遍历,获取路径
            final List<String> paths = new ArrayList<>();
            for (MediaEntityBean mediaEntityBean : mediaEntityBeans) {
                paths.add(mediaEntityBean.path);
            }
            //添加第一条视频
            if (connectLayers.size() == 0) {
                // Only the listener is passed in this branch; every layer the player reports on
                // completion is appended with the collected paths.
                editPlayer.prepareConcatAssets(new OnAddAssetProgressListener() {
                    @Override
                    public void onAddAssetProgress(int index, int count, int percent) {
                        if (onConnectVideoListener != null) {
                            onConnectVideoListener.onProgress(index, count, percent);
                        }
                    }

                    @Override
                    public void onAddAssetCompleted(List<LSOLayer> list, boolean isSuccessVideo) {
                        addToConnectLayers(list, paths);
                        if (onConnectVideoListener != null) {
                            onConnectVideoListener.onComplete(list);
                        }
                    }
                });
            } else {
                //插入视频
                List<LSOAsset> lsoAssets = new ArrayList<>();
                for (MediaEntityBean mediaEntityBean : mediaEntityBeans) {
                    lsoAssets.add(new LSOAsset(mediaEntityBean.path));
                }

                // The player inserts at the playhead read here. The list index is worked out
                // separately in the completion callback from getCurrentTimeUs at that moment.
                editPlayer.insertConcatAssetWithTime(lsoAssets, editPlayer.getCurrentTimeUs(), new OnAddAssetProgressListener() {
                    @Override
                    public void onAddAssetProgress(int index, int count, int percent) {
                        if (onConnectVideoListener != null) {
                            onConnectVideoListener.onProgress(index, count, percent);
                        }
                    }

                    @Override
                    public void onAddAssetCompleted(List<LSOLayer> list, boolean isSuccessVideo) {
                        // calculateInsertIndex gives currentPosition or currentPosition + 1. A
                        // result at or past the end appends instead: with 3 clips and an index of
                        // 3, the append overload is used. A negative result returns without
                        // calling onComplete.
                        int insertIndex = calculateInsertIndex(editPlayer.getCurrentTimeUs());
                        if (insertIndex < 0)
                            return;
                        if (insertIndex >= connectLayers.size()) {
                            addToConnectLayers(list, paths);
                        } else {
                            addToConnectLayers(list, insertIndex, paths);
                        }

                        if (onConnectVideoListener != null) {
                            onConnectVideoListener.onComplete(list);
                        }
                    }
                });
            }
        }
    }
    //替换当前资源
    public void replaceVideoLayer(MediaEntityBean mediaEntityBean, final OnConnectVideoListener onConnectVideoListener) throws Exception{
        // A null bean throws. Only types beginning with "video" or "image" produce an asset, both
        // built the same way; any other type throws "resource error" before the player is touched.
        if (mediaEntityBean == null) {
            throw new Exception(" resource path is null ");
        } else {
            LSOAsset asset = null ;
            if (mediaEntityBean.type.startsWith("video")){
                asset = new LSOAsset(mediaEntityBean.path);
            }else if (mediaEntityBean.type.startsWith("image")){
                asset = new LSOAsset(mediaEntityBean.path);
            }

            if (asset == null){
                throw new Exception(" resource error ");
            }

            final MediaEntityBean mediaBean = mediaEntityBean;

            // If releasing the old path from LocalMediaLoader fails, the failure is only logged
            // and the replacement goes ahead.
            if (! LocalMediaLoader.getInstance(editPlayer.getContext()).cancelSelected(getCurrentConnectLayer().getPath())){
                Log.e("Error ---------------"," 取消选中状态失败  ");
            }
            editPlayer.replaceConcatLayerAsync(asset, getCurrentLayer(), new OnAddAssetProgressListener() {
                @Override
                public void onAddAssetProgress(int index, int count, int percent) {
                    if (onConnectVideoListener != null) {
                        onConnectVideoListener.onProgress(index, count, percent);
                    }
                }

                @Override
                public void onAddAssetCompleted(List<LSOLayer> list, boolean isSuccessVideo) {
                    // currentPosition is read when the callback fires, so the entry replaced is
                    // whichever clip is selected at completion; the first returned layer is used.
                    replaceConnectLayer(list.get(0), currentPosition, mediaBean.path);
                    if (onConnectVideoListener != null) {
                        onConnectVideoListener.onComplete(list);
                    }
                }
            });
        }
    }

    //编辑 当前裁剪视频
    public void cutoffLayerDuration(long originalStartTimeUs, long originalEndTimeUs, long cutStartTimeUs) {
        // Applies the cut to the selected clip.
        cutoffLayerDuration(getCurrentConnectLayer(), originalStartTimeUs, originalEndTimeUs, cutStartTimeUs);
    }

    /**
     * Passes its three time arguments through unchanged; loadVideoCache fills them with the saved
     * cut start, cut end and display duration. All keyframes on the clip are deleted before the
     * cut is applied.
     */
    public void cutoffLayerDuration(ConnectLayer connectLayer, long originalStartTimeUs, long originalEndTimeUs, long cutStartTimeUs) {
        if (!isCutoffVideo) {
            isCutoffVideo = true;
        }
        //先删除视频关键帧
        connectLayer.deleteAllKeyFrame();
        connectLayer.cutoffDurationTimeUs(originalStartTimeUs, originalEndTimeUs, cutStartTimeUs);
    }

    /**
     * Compares by reference and returns -1 for layers that are not on the concat track, such as
     * overlays.
     */
    public int findConnectLSOLayer(LSOLayer lsoLayer) {
        for (int i = 0; i < connectLayers.size(); i++) {
            if (getLayerByIndex(i) == lsoLayer)
                return i;
        }
        return -1;
    }

    /**
     * Clears and nulls both lists and cancels and nulls the player. Methods that iterate the lists
     * or call the player will then throw, so this has to be the last call on the instance.
     */
    public void clean() {
        if (connectLayers != null) {
            connectLayers.clear();
            connectLayers = null;
        }
        if (addedLayers != null) {
            addedLayers.clear();
            addedLayers = null;
        }
        if (editPlayer != null) {
            editPlayer.cancel();
            editPlayer = null;
        }
    }

    /**
     * ---------------------------------------------------   图层列表   -----------------------------------------------------------------------------
     */
    public interface OnAddedLayerAsyncListener {
        /**
         * Progress is forwarded unchanged from the player; onAddComplete receives a one-element
         * list holding the new pip TotalLayer, which is already in addedLayers.
         */
        void onProgress(int index, int count, int percent);

        void onAddComplete(List<TotalLayer> totalLayers);
    }

    /**
     * Fits fitSize inside 80 % of baseSize and keeps fitSize's aspect ratio: if baseSize is wider,
     * the height is bound; if narrower, the width; if the ratios are equal, both sides become 80
     * %. Example: base 1920x1080 (1.78), fit 1080x1920 (0.56) gives height 864, scale 864 / 1920 =
     * 0.45 and width 486.
     */
    public LSOSize pipScaleSize(LSOSize baseSize, LSOSize fitSize) {
        //事先scale 到 view 的 0.8
        LSOSize sfileSize = new LSOSize(0, 0);

        if (baseSize.ratio > fitSize.ratio) {
            sfileSize.height = baseSize.height * 0.8f;
            float scale = sfileSize.height / fitSize.height;
            sfileSize.width = fitSize.width * scale;
        } else if (baseSize.ratio < fitSize.ratio) {
            sfileSize.width = baseSize.width * 0.8f;
            float scale = sfileSize.width / fitSize.width;
            sfileSize.height = fitSize.height * scale;
        } else {
            sfileSize.width = baseSize.width * 0.8f;
            sfileSize.height = baseSize.height * 0.8f;
        }

        return sfileSize;
    }

    /**
     * An empty path throws. The video is added at startTimeUs. On completion the first layer is
     * sized, cut, tagged "pip", wrapped as type 1004 with its path, appended to addedLayers, and
     * then the listener is called.
     */
    public void addVideoLayerAsync(String videoPath, long startTimeUs, final OnAddedLayerAsyncListener onAddedLayerAsyncListener) throws Exception {
        if (videoPath.isEmpty()) {
            throw new Exception(" resource path is null ");
        } else {
            final String path = videoPath;
            LSOAsset lsoAsset = new LSOAsset(path);

            editPlayer.addAssetAsync(lsoAsset, startTimeUs, new OnAddAssetProgressListener() {
                @Override
                public void onAddAssetProgress(int index, int count, int percent) {
                    if (onAddedLayerAsyncListener != null) {
                        onAddedLayerAsyncListener.onProgress(index, count, percent);
                    }
                }

                @Override
                public void onAddAssetCompleted(List<LSOLayer> lsoLayers, boolean isSuccessVideo) {
                    List<TotalLayer> totalLayers = new ArrayList<>();

                    LSOLayer lsoLayer = lsoLayers.get(0);
                    LSOSize fitSize = new LSOSize(editPlayer.getCompWidth(), editPlayer.getCompHeight());
                    LSOSize baseSize = new LSOSize(lsoLayer.getLayerWidth(), lsoLayer.getLayerHeight());
                    // At this call the composition is passed as the base and the layer as the size
                    // to fit, so the layer ends up within 80 % of the composition; the result is
                    // assigned back to fitSize.
                    fitSize = pipScaleSize(fitSize, baseSize);
                    lsoLayer.setScaledValue(fitSize.width, fitSize.height);
                    // Keeps no more than the time left after the current playhead (not
                    // startTimeUs). Example: composition 10 s, playhead 7 s and a 5 s clip give a
                    // cut of 0 to 3 s.
                    lsoLayer.setCutDurationUs(0, Math.min(editPlayer.getDurationUs() - editPlayer.getCurrentTimeUs(), lsoLayer.getDisplayDurationUs()));
                    //画中画
                    lsoLayer.setTag("pip");

                    // 1004 is the type that deleteAddedLayer, findAddedLSOLayer, the lock loops
                    // and savePlayerOperation handle as a video overlay with cut range, crop and
                    // filter fields.
                    TotalLayer totalLayer = new TotalLayer(lsoLayer, 1004, path);
                    totalLayer.setDescription("画中画");
                    totalLayer.setPath(path);


                    totalLayers.add(totalLayer);
                    addedLayers.add(totalLayer);

                    if (onAddedLayerAsyncListener != null) {
                        onAddedLayerAsyncListener.onAddComplete(totalLayers);
                    }

                }
            });
        }
    }


    /**
     * onAddLayer receives the tag that was set on the layer. Audio layers are announced before
     * they enter addedLayers; the other add paths here append first and announce afterwards.
     */
    public interface OnAddedLayerListener {
        void onAddLayer(TotalLayer totalLayer, String type);

        void onDeleteAddedLayer(TotalLayer totalLayer);
    }

    /**
     * checkLayer calls this with isCLick true and autoChangeCurrentPosition with isCLick false.
     */
    public interface OnCurrentLayerChangeListener {
        void onCurrentLayerChange(int oldPosition, int newPosition, boolean isCLick);
    }

    /**
     * A resource id of -1 returns null. Default timing starts at the playhead: 3 s if more than 3
     * s of timeline remain; the remaining time if it is over 0.1 s; otherwise the last 0.1 s of
     * the timeline. With a 10 s total, a playhead at 2 s gives 3 s, 8.5 s gives 1.5 s, and 9.95 s
     * moves the start to 9.9 s with 0.1 s.
     */
    public TotalLayer addBitmapLayer(int bitmapId, String tag, String content) {
        if (bitmapId == -1) {
            return null;
        }
        // mTotalDurationUs comes from the last updateInfo, so the clamping uses the clip list's
        // total, not a value read from the player.
        long startTimeUs = editPlayer.getCurrentTimeUs();
        long durationUs = 0;
        //不超过三秒,默认三秒
        if (mTotalDurationUs - startTimeUs > 3000000)
            durationUs = 3000000;
        else if (mTotalDurationUs - startTimeUs <= 3000000 && mTotalDurationUs - startTimeUs > 100000.f) {
            durationUs = mTotalDurationUs - startTimeUs;
        } else {
            //所剩时间过少 一时间为主
            startTimeUs = mTotalDurationUs - 100000;
            durationUs = 100000;
        }

        return addBitmapLayer(bitmapId, startTimeUs, durationUs, tag, content);
    }

    /**
     * Decodes the drawable and adds it at startTimeUs; a null layer from the player returns null.
     * Tags other than "subtitle" are scaled to half the composition width with the bitmap's
     * aspect, so a 400x200 bitmap on a 1080-wide composition becomes 540x270. The resource id is
     * stored so savePlayerOperation can record it and the cache loader can re-add it by id.
     */
    public TotalLayer addBitmapLayer(int bitmapId, long startTimeUs, long durationTimeUs, String tag, String content) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);

        LSOLayer lsoLayer = editPlayer.addBitmapLayer(bitmap, startTimeUs);
        if (lsoLayer == null) {
            return null;
        }

        lsoLayer.setDisplayDurationUs(durationTimeUs);
        lsoLayer.setTag(tag);
        if (!"subtitle".equals(tag)) {
            //fit size
            LSOSize lsoSize = stickerScaleSize(new LSOSize(bitmap.getWidth(), bitmap.getHeight()), editPlayer.getCompWidth() / 2);
            lsoLayer.setScaledValue(lsoSize.width, lsoSize.height);
        }
        TotalLayer totalLayer = new TotalLayer(lsoLayer, 1001);
        totalLayer.setDescription(content);
        totalLayer.setResId(bitmapId);
        addedLayers.add(totalLayer);
        if (onAddedLayerListener != null) {
            onAddedLayerListener.onAddLayer(totalLayer, tag);
        }

        return totalLayer;
    }

    /**
     * Same default timing as the resource version; an empty path returns null before the playhead
     * is read.
     */
    public TotalLayer addBitmapLayer(String bitmapPath, String tag, String content) {
        if ("".equalsIgnoreCase(bitmapPath)) {
            return null;
        }

        long startTimeUs = editPlayer.getCurrentTimeUs();
        long durationUs = 0;
        //不超过三秒,默认三秒
        if (mTotalDurationUs - startTimeUs > 3000000)
            durationUs = 3000000;
        else if (mTotalDurationUs - startTimeUs <= 3000000 && mTotalDurationUs - startTimeUs > 100000.f) {
            durationUs = mTotalDurationUs - startTimeUs;
        } else {
            //所剩时间过少 一时间为主
            startTimeUs = mTotalDurationUs - 100000;
            durationUs = 100000;
        }
        return addBitmapLayer(bitmapPath, startTimeUs, durationUs, tag, content);
    }

    /**
     * Exceptions from the player are printed and end as a null return. Unlike the resource
     * version, every tag, including "subtitle", is scaled into 80 % of the composition through
     * pipScaleSize, and the path is stored for saving.
     */
    public TotalLayer addBitmapLayer(String bitmapPath, long startTimeUs, long durationTimeUs, String tag, String content) {
        LSOLayer lsoLayer = null;
        try {
            lsoLayer = editPlayer.addBitmapLayer(bitmapPath, startTimeUs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lsoLayer == null) {
            return null;
        }

        LSOSize fitSize = new LSOSize(editPlayer.getCompWidth(), editPlayer.getCompHeight());
        LSOSize baseSize = new LSOSize(lsoLayer.getLayerWidth(), lsoLayer.getLayerHeight());
        fitSize = pipScaleSize(fitSize, baseSize);
        lsoLayer.setScaledValue(fitSize.width, fitSize.height);

        lsoLayer.setDisplayDurationUs(durationTimeUs);
        lsoLayer.setTag(tag);
        TotalLayer totalLayer = new TotalLayer(lsoLayer, 1001);
        totalLayer.setDescription(content);
        totalLayer.setPath(bitmapPath);
        addedLayers.add(totalLayer);
        if (onAddedLayerListener != null) {
            onAddedLayerListener.onAddLayer(totalLayer, tag);
        }

        return totalLayer;
    }

    /**
     * Same timing rule as addBitmapLayer except the middle case needs more than 0.2 s left; with
     * 0.15 s left the start moves to 0.1 s before the end and the duration becomes 0.1 s.
     */
    public TotalLayer addGIFLayer(String path, String tag, String content) {

        long startTimeUs = editPlayer.getCurrentTimeUs();
        long durationUs = 0;
        //不超过三秒,默认三秒
        if (mTotalDurationUs - startTimeUs > 3000000)
            durationUs = 3000000;
        else if (mTotalDurationUs - startTimeUs <= 3000000 && mTotalDurationUs - startTimeUs > 200000.f) {
            durationUs = mTotalDurationUs - startTimeUs;
        } else {
            //所剩时间过少 一时间为主
            startTimeUs = mTotalDurationUs - 100000;
            durationUs = 100000;
        }
        return addGifLayer(path, startTimeUs, durationUs, tag, content);
    }

    /**
     * Builds an asset from the path and adds it as a GIF layer. Any exception is printed and ends
     * as a null return. The asset's size is read again for scaling.
     */
    public TotalLayer addGifLayer(String path, long insertTimeUs, long durationTimeUs, String tag, String content) {

        LSOLayer lsoLayer = null;
        LSOAsset asset = null;
        try {
            asset = new LSOAsset(path);
            lsoLayer = editPlayer.addGifLayer(asset, insertTimeUs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lsoLayer == null) {
            return null;
        }

        lsoLayer.setDisplayDurationUs(durationTimeUs);
        lsoLayer.setTag(tag);
        if (!"subtitle".equals(tag)) {
            //fit size
            LSOSize lsoSize = scaleSizeToReferenceSize(new LSOSize(asset.getWidth(), asset.getHeight()), new LSOSize(editPlayer.getCompWidth() / 2, editPlayer.getHeight() / 2));
            lsoLayer.setScaledValue(lsoSize.width, lsoSize.height);
        }
        TotalLayer totalLayer = new TotalLayer(lsoLayer, 1001);
        totalLayer.setDescription(content);
        totalLayer.setPath(path);

        addedLayers.add(totalLayer);
        if (onAddedLayerListener != null) {
            onAddedLayerListener.onAddLayer(totalLayer, tag);
        }

        return totalLayer;
    }


    /**
     * 添加字幕
     *
     * @param subtitleBaseBitmap
     * @param textInfo
     * @return
     */

    public TotalLayer addTextLayer(Bitmap subtitleBaseBitmap, TextInfo textInfo, boolean mustAdd) {
        // A null bitmap returns null. Timing follows the same rule as addGIFLayer, with the 0.2 s
        // threshold.
        if (subtitleBaseBitmap == null) {
            return null;
        }
        long startTimeUs = editPlayer.getCurrentTimeUs();
        long durationUs = 0;
        //不超过三秒,默认三秒
        if (mTotalDurationUs - startTimeUs > 3000000)
            durationUs = 3000000;
        else if (mTotalDurationUs - startTimeUs <= 3000000 && mTotalDurationUs - startTimeUs > 200000.f) {
            durationUs = mTotalDurationUs - startTimeUs;
        } else {
            //所剩时间过少 一时间为主
            startTimeUs = mTotalDurationUs - 100000;
            durationUs = 100000;
        }
        return addTextLayer(subtitleBaseBitmap, startTimeUs, durationUs, textInfo, mustAdd);
    }

    /**
     * Tags the layer "subtitle" and stores the TextInfo as its user object, which
     * savePlayerOperation later reads back. The result is type 1005.
     */
    public TotalLayer addTextLayer(Bitmap subtitleBaseBitmap, long startTimeUs, long durationTimeUs, TextInfo textInfo, boolean mustAdd) {
        LSOLayer lsoLayer = editPlayer.addBitmapLayer(subtitleBaseBitmap, startTimeUs);
        if (lsoLayer == null) {
            return null;
        }

        lsoLayer.setDisplayDurationUs(durationTimeUs);
        lsoLayer.setTag("subtitle");
        lsoLayer.setUserObject(textInfo);
        TotalLayer totalLayer = new TotalLayer(lsoLayer, 1005);
        totalLayer.setDescription(textInfo.getContent());

        // The layer is tracked and announced only when mustAdd is true and a listener is
        // registered; otherwise it is on the player but absent from addedLayers, so the find,
        // delete and save code here will not see it.
        if (onAddedLayerListener != null && mustAdd) {
            addedLayers.add(totalLayer);
            onAddedLayerListener.onAddLayer(totalLayer, "subtitle");
        }
        return totalLayer;
    }

    //加载设置文字图层的位置、宽高和角度

    public void loadTextInfo(LSOLayer textLayer, TextInfo textInfo) {
        // Maps the text rectangle from edit-view coordinates to layer coordinates by the two
        // conversion ratios. Example: a 200x100 rectangle centred at (300, 400) with both ratios 2
        // becomes 400x200 at (600, 800). The rotation and the TextInfo are then applied; a null
        // layer is ignored.
        if (textLayer == null) {
            return;
        }
        //设置文字位置和宽高
        textLayer.setScaledValue(textInfo.getTextRectf().width() * textInfo.getConversionWidthRatio(), textInfo.getTextRectf().height() * textInfo.getConversionHeightRatio());
        textLayer.setPosition(textInfo.getTextRectf().centerX() * textInfo.getConversionWidthRatio(), textInfo.getTextRectf().centerY() * textInfo.getConversionHeightRatio());
        textLayer.setRotation(textInfo.getTotalAngle());
        textLayer.setUserObject(textInfo);
    }

    /**
     * 添加音频
     *
     * @param audioPath
     * @param content
     * @return
     */
    public TotalLayer addAudioLayer(String audioPath, String content) {
        // Starts the audio at the playhead.
        return addAudioLayer(audioPath, editPlayer.getCurrentTimeUs(), content);
    }

    /**
     * A null from the player returns null. The audio is cut to the shorter of the composition time
     * left after startTimeUs and the audio's own duration: composition 20 s, start 15 s and a 60 s
     * track give a cut of 0 to 5 s. The listener is called before the layer is appended to
     * addedLayers.
     */
    public TotalLayer addAudioLayer(String audioPath, long startTimeUs, String content) {
        LSOAudioLayer lsoAudioLayer = editPlayer.addAudioLayer(audioPath, startTimeUs);

        if (lsoAudioLayer == null) {
            return null;
        }

        //当添加一段音频时，设置该层音频长度。跟随播放位置后边
        lsoAudioLayer.setCutDurationUs(0, Math.min(editPlayer.getDurationUs() - startTimeUs, lsoAudioLayer.getDisplayDurationUs()));
        //音频
        lsoAudioLayer.setTag("audio");
        TotalLayer totalLayer = new TotalLayer(lsoAudioLayer, audioPath);
        totalLayer.setDescription(content);
        if (onAddedLayerListener != null) {
            onAddedLayerListener.onAddLayer(totalLayer, "audio");
        }

        addedLayers.add(totalLayer);
        return totalLayer;
    }

    /**
     * Null-safe unwrap used by the cache loader, whose addAudioLayer calls may return null.
     */
    private LSOAudioLayer lsoAudioLayerOf(TotalLayer totalLayer) {
        return totalLayer == null ? null : totalLayer.getLsoAudioLayer();
    }

    //LSOEffect 特效
    public int addLSOEffectPreview(String effectPath, boolean withForerunner) {
        // Applies the effect to the selected clip at the playhead with a duration argument of 0
        // and returns what the clip reports.
        return addLSOEffectPreview(currentPosition, effectPath, editPlayer.getCurrentTimeUs(), 0, withForerunner);
    }

    //LSOEffect 特效
    private int addLSOEffectPreview(int position, String effectPath, long startTimeUs, long durationTimeUs, boolean withForerunner) {
        // An empty path returns -2 without changing anything. Otherwise a pending MV preview is
        // cancelled first, which together with addLSOMvEffectPreview cancelling this kind means
        // the two preview kinds are not pending at the same time.
        if (!"".equals(effectPath)) {
            if (mvEffect != null)
                cancelLSOMvEffect();
            return getConnectLayer(position).setLsoEffect(effectPath, startTimeUs, durationTimeUs, withForerunner);
        }
        return -2;
    }

    public void addLSOEffectComplete() {
        addLSOEffectComplete(currentPosition);
    }

    /**
     * Does nothing unless the clip holds a temporary effect. The effect is tagged "effect", which
     * savePlayerOperation later writes as the element type, and wrapped with the clip's layer as
     * its influence layer; deleteAddedLayer uses that layer to detach it. The path is kept for
     * reloading, the listener runs before the append, and completeAddEffect finally clears the
     * clip's temporary state.
     */
    public void addLSOEffectComplete(int position) {
        //每次添加
        if (getConnectLayer(position).getTempLsoEffect() != null) {
            LSOEffect effect = getConnectLayer(position).getTempLsoEffect();
            effect.setTag("effect");
            TotalLayer totalEffectLayer = new TotalLayer(effect, getConnectLayer(position).getLsoConcatVideoLayer());
            totalEffectLayer.setDescription(context.getResources().getString(R.string.jianying_dialog_SpecialEffectsDialog_title));
            totalEffectLayer.setPath(getConnectLayer(position).getTempEffectPath());
            if (onAddedLayerListener != null)
                onAddedLayerListener.onAddLayer(totalEffectLayer, "effect");
            addedLayers.add(totalEffectLayer);
            getConnectLayer(position).completeAddEffect();
        }
    }

    /**
     * Removes only a pending, uncommitted effect on the selected clip; committed effects in
     * addedLayers are untouched.
     */
    public void cancelLSOEffect() {
        if (getCurrentConnectLayer().getTempLsoEffect() != null) {
            getCurrentConnectLayer().removeEffect();
        }
    }

    //MV特效
    public void addLSOMvEffectPreview(final String colorFilePath, final String maskFilePath, long startTimeUs, OnAddedMvLayerProgressListener onAddedMvLayerProgressListener) {
        // Either path empty returns at once. Pending previews of both kinds are cancelled, then
        // the colour and mask pair is added at startTimeUs. An exception is only printed, and the
        // listener is not told.
        if ("".equalsIgnoreCase(colorFilePath) || "".equalsIgnoreCase(maskFilePath)) {
            return;
        }

        cancelLSOEffect();
        cancelLSOMvEffect();

        try {
            final LSOAsset asset = new LSOAsset(colorFilePath, maskFilePath);
            editPlayer.addVideoEffectAsync(asset, startTimeUs, true, new OnAddAssetProgressListener() {
                @Override
                public void onAddAssetProgress(int index, int count, int percent) {
                    if (onAddedMvLayerProgressListener != null)
                        onAddedMvLayerProgressListener.onProgress(index, count, percent);
                }

                @Override
                public void onAddAssetCompleted(List<LSOLayer> layers, boolean isSuccessVideo) {
                    // The first returned layer becomes the pending preview with a fixed 3 s
                    // display duration; it stays uncommitted until addLSOMvEffectComplete or
                    // cancelLSOMvEffect.
                    mvEffect = layers.get(0);
                    mvEffect.setDisplayDurationUs(3000000);
                    mvColorPath = colorFilePath;
                    mvMaskPath = maskFilePath;

                    if (onAddedMvLayerProgressListener != null) {
                        onAddedMvLayerProgressListener.onComplete(layers);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface OnAddedMvLayerProgressListener {
        void onProgress(int index, int count, int percent);

        void onComplete(List<LSOLayer> layers);
    }

    /**
     * Commits the pending MV effect: tags it "effect", disables touch (unLockAllLayer does not
     * re-enable it), records both paths for saving, notifies, appends, then clears the pending
     * fields so the next preview starts empty. Does nothing when nothing is pending.
     */
    public void addLSOMvEffectComplete() {
        if (mvEffect != null) {
            mvEffect.setTag("effect");
            mvEffect.setTouchEnable(false);
            TotalLayer totalLayer = new TotalLayer(mvEffect);
            totalLayer.setDescription("特效");
            totalLayer.setColorPath(mvColorPath);
            totalLayer.setMaskPath(mvMaskPath);
            if (onAddedLayerListener != null)
                onAddedLayerListener.onAddLayer(totalLayer, "effect");
            addedLayers.add(totalLayer);
            mvColorPath = "";
            mvMaskPath = "";
            mvEffect = null;
        }
    }

    /**
     * Removes the uncommitted preview layer from the player and clears the pending state;
     * committed effects are not affected.
     */
    public void cancelLSOMvEffect() {
        if (mvEffect != null) {
            editPlayer.removeLayerAsync(mvEffect);
            mvEffect = null;
            mvColorPath = "";
            mvMaskPath = "";
        }
    }

    /**
     * A negative start keeps the layer's current start and a non-positive duration keeps its
     * current duration; the other arguments go through unchanged. A null layer is ignored.
     */
    public void setDuration(TotalLayer totalLayer, long startTimeUs, long durationTimeUs, long originalStartTimeUs, long originalEndTimeUs, boolean changeClipArea) {
        if (totalLayer == null) {
            return;
        }
        totalLayer.setCutDuration(startTimeUs < 0 ? totalLayer.getStartTime() : startTimeUs, durationTimeUs <= 0 ? totalLayer.getDuration() : durationTimeUs, originalStartTimeUs, originalEndTimeUs, changeClipArea);
    }

    public void setOffsetStartTime(TotalLayer totalLayer, long startTimeUs) {
        if (totalLayer == null) {
            return;
        }
        totalLayer.setStartTime(startTimeUs);
    }

    /**
     * Only overlays of type 1001, 1004 or 1005 can be found from an LSOLayer; for any other layer
     * this returns false.
     */
    public boolean deleteAddedLayer(LSOLayer lsoLayer) {
        TotalLayer totalLayer = findAddedLSOLayer(lsoLayer);
        if (totalLayer != null) {
            return deleteAddedLayer(totalLayer);
        }
        return false;
    }

    /**
     * Looks for the entry with the same type and, per type, the same underlying object: the
     * LSOLayer for 1001, 1004 and 1005, the audio layer for 1002, and for 1003 the MV influence
     * layer or else the LSOEffect. On a match it removes the object from the player, removes the
     * entry from the list and notifies. For an unrecognised type it returns false at the first
     * entry of that type.
     */
    public boolean deleteAddedLayer(TotalLayer totalLayer) {
        if (totalLayer == null) {
            return false;
        }
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i).getType() == totalLayer.getType()) {
                switch (totalLayer.getType()) {
                    case 1001:
                    case 1004:
                    case 1005:
                        if (addedLayers.get(i).getLsoLayer() == totalLayer.getLsoLayer()) {
                            editPlayer.removeLayerAsync(addedLayers.get(i).getLsoLayer());
                            TotalLayer layer = addedLayers.remove(i);
                            // Types 1001 and 1004 carry a media path, so it is released in
                            // LocalMediaLoader as well.
                            if (totalLayer.getType() == 1004 || totalLayer.getType() == 1001)
                                LocalMediaLoader.getInstance(editPlayer.getContext()).cancelSelected(totalLayer.getPath());

                            if (onAddedLayerListener != null)
                                onAddedLayerListener.onDeleteAddedLayer(layer);
                            return true;
                        }
                        break;
                    case 1002:
                        if (addedLayers.get(i).getLsoAudioLayer() == totalLayer.getLsoAudioLayer()) {
                            editPlayer.removeAudioLayerAsync(addedLayers.get(i).getLsoAudioLayer());
                            TotalLayer layer = addedLayers.remove(i);
                            if (onAddedLayerListener != null)
                                onAddedLayerListener.onDeleteAddedLayer(layer);
                            return true;
                        }
                        break;
                    case 1003:
                        // An MV effect is its own player layer and is removed outright; a plain
                        // effect is detached from the clip layer it was applied to, and that clip
                        // layer stays.
                        if (addedLayers.get(i).isMvEffect() && totalLayer.isMvEffect()
                                && addedLayers.get(i).getInfluenceLayer() == totalLayer.getInfluenceLayer()) {
                            editPlayer.removeLayerAsync(addedLayers.get(i).getInfluenceLayer());
                        } else if (addedLayers.get(i).getLsoEffect() == totalLayer.getLsoEffect()) {
                            addedLayers.get(i).getInfluenceLayer().removeEffect(addedLayers.get(i).getLsoEffect());
                        } else {
                            break;
                        }
                        TotalLayer layer = addedLayers.remove(i);
                        if (onAddedLayerListener != null)
                            onAddedLayerListener.onDeleteAddedLayer(layer);
                        return true;
                    default:
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the three LSOLayer-backed types are searched, by reference, and the first match is
     * returned.
     */
    public TotalLayer findAddedLSOLayer(LSOLayer lsoLayer) {
        for (int i = 0; i < addedLayers.size(); i++) {
            if ((addedLayers.get(i).getType() == 1001 || addedLayers.get(i).getType() == 1005 || addedLayers.get(i).getType() == 1004) && addedLayers.get(i).getLsoLayer() == lsoLayer) {
                return addedLayers.get(i);
            }
        }
        return null;
    }

    /**
     * Matches plain effects by LSOEffect reference among type 1003 entries.
     */
    public TotalLayer findAddedLSOEffect(LSOEffect lsoEffect) {
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i).getType() == 1003 && addedLayers.get(i).getLsoEffect() == lsoEffect) {
                return addedLayers.get(i);
            }
        }
        return null;
    }

    /**
     * Matches audio overlays by audio-layer reference among type 1002 entries.
     */
    public TotalLayer findAddedLSOAudio(LSOAudioLayer lsoAudioLayer) {
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i).getType() == 1002 && addedLayers.get(i).getLsoAudioLayer() == lsoAudioLayer) {
                return addedLayers.get(i);
            }
        }
        return null;
    }

    /**
     * Runs findAddedLSOLayer once per entry, so the cost grows with the square of the list size;
     * returns -1 when the layer is not tracked.
     */
    public int findAddedLSOLayerPosition(LSOLayer lsoLayer) {
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i) == findAddedLSOLayer(lsoLayer))
                return i;
        }
        return -1;
    }

    /**
     * Identity comparison; returns -1 when the TotalLayer is not in the list.
     */
    public int findTotalLayerPosition(TotalLayer totalLayer) {
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i) == totalLayer)
                return i;
        }
        return -1;
    }

    /**
     * Audio and effect entries are skipped because only types 1001, 1004 and 1005 are selected
     * through their LSOLayer.
     */
    public void unselectedAllLayer() {
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i).getType() == 1001 || addedLayers.get(i).getType() == 1005 || addedLayers.get(i).getType() == 1004)
                addedLayers.get(i).getLsoLayer().setSelected(false);
        }
        for (int i = 0; i < connectLayers.size(); i++) {
            getLayerByIndex(i).setSelected(false);
        }
    }

    //禁止所有图层的手势
    public void lockAllLayer() {
        // Disables touch on every clip and every 1001, 1004 and 1005 overlay. MV effect layers are
        // not in these loops; their touch is turned off once at commit.
        for (int i = 0; i < connectLayers.size(); i++) {
            getLayerByIndex(i).setTouchEnable(false);
        }
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i).getType() == 1001 || addedLayers.get(i).getType() == 1005 || addedLayers.get(i).getType() == 1004)
                addedLayers.get(i).getLsoLayer().setTouchEnable(false);
        }
    }

    /**
     * Re-enables touch on the same set of layers that lockAllLayer disables.
     */
    public void unLockAllLayer() {
        for (int i = 0; i < connectLayers.size(); i++) {
            getLayerByIndex(i).setTouchEnable(true);
        }
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i).getType() == 1001 || addedLayers.get(i).getType() == 1005 || addedLayers.get(i).getType() == 1004)
                addedLayers.get(i).getLsoLayer().setTouchEnable(true);
        }
    }

    /**
     * Returns 0 after clean() has nulled the list; otherwise sums the animation-group counts of
     * all clips.
     */
    public int getConnectLayerAnimationCount() {
        if (connectLayers == null)
            return 0;
        int count = 0;
        for (int i = 0; i < connectLayers.size(); i++) {
            count += connectLayers.get(i).getLsoAnimationGroup().size();
        }
        return count;
    }

    /**
     * Clears the animations on the player layer and on the ConnectLayer's own list, so the two
     * stay consistent; only the list is null-checked.
     */
    public void removeAllLayerAnimationGroup() {
        for (int i = 0; i < connectLayers.size(); i++) {
            connectLayers.get(i).getLsoConcatVideoLayer().removeAllAnimationList();
            if (connectLayers.get(i).getLsoAnimationGroup() != null) {
                connectLayers.get(i).getLsoAnimationGroup().clear();
            }
        }
    }

    /**
     * 删除转场
     */
    public void removeTransition(int position) {
        // Out-of-range positions are ignored. The transition is cancelled on the clip's player
        // layer, the same call deleteConnectLayer makes.
        if (position>= 0 && position < connectLayers.size()) {
            connectLayers.get(position).getLsoConcatVideoLayer().cancelTransition();
        }
    }

    /**
     * Volumes saved by setMute, indexed like connectLayers and addedLayers at the time of the
     * call.
     */
    float[] volume;
    float[] layerVolume;

    /**
     * Saves each clip's and each audio overlay's volume, then sets it to 0. layerVolume keeps 0 in
     * the slots of non-audio overlays.
     */
    public void setMute() {
        volume = new float[connectLayers.size()];
        for (int i = 0; i < connectLayers.size(); i++) {
            volume[i] = connectLayers.get(i).getLsoConcatVideoLayer().getAudioVolume();
            connectLayers.get(i).getLsoConcatVideoLayer().setAudioVolume(0);
        }
        layerVolume = new float[addedLayers.size()];
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i).getType() == 1002) {
                layerVolume[i] = addedLayers.get(i).getLsoAudioLayer().getAudioVolume();
                addedLayers.get(i).getLsoAudioLayer().setAudioVolume(0);
            }
        }
    }

    /**
     * Restores by index, so setMute must have run first and neither list may have changed size or
     * order since; otherwise the indices no longer line up with the saved arrays.
     */
    public void cancelMute() {
        for (int i = 0; i < connectLayers.size(); i++) {
            connectLayers.get(i).getLsoConcatVideoLayer().setAudioVolume(volume[i]);
        }
        for (int i = 0; i < addedLayers.size(); i++) {
            if (addedLayers.get(i).getType() == 1002) {
                addedLayers.get(i).getLsoAudioLayer().setAudioVolume(layerVolume[i]);
            }
        }
    }


    /**
     * Remembers the ratio and asks the player to rebuild asynchronously; the caller's listener
     * receives the result.
     */
    public void setVideoSizeRatio(LSORatioType ratioType, OnCreateListener onCreateListener) {
        lsoRatioType = ratioType;
        editPlayer.onCreateAsync(ratioType, onCreateListener);
    }

    //设置背景
    public void setBitmapBackground(String backgroundPath, boolean isWholeSet) {
        // An empty path is ignored. isWholeSet applies the image to every clip; otherwise only the
        // selected clip gets it.
        if ("".equals(backgroundPath)) {
            return;
        }
        if (isWholeSet) {
            //统一当前
            for (int i = 0; i < connectLayers.size(); i++) {
                connectLayers.get(i).setBackgroundPath(backgroundPath);
            }
        } else {
            getCurrentConnectLayer().setBackgroundPath(backgroundPath);
        }
    }

    /**
     * Applies the colour to every clip when isWholeSet is true, otherwise to the selected clip
     * only.
     */
    public void setColorBackground(int colorValue, boolean isWholeSet) {
        if (isWholeSet) {
            for (int i = 0; i < connectLayers.size(); i++) {
                connectLayers.get(i).setBackgroundColor(colorValue);
            }
        } else {
            getCurrentConnectLayer().setBackgroundColor(colorValue);
        }
    }

    /**
     * Applies the blur level to every clip when isWholeSet is true, otherwise to the selected clip
     * only.
     */
    public void setVirtualBackground(float linear, boolean isWholeSet) {
        if (isWholeSet) {
            for (int i = 0; i < connectLayers.size(); i++) {
                connectLayers.get(i).setBackgroundBlurLevel(linear);
            }
        } else {
            //当前
            getCurrentConnectLayer().setBackgroundBlurLevel(linear);
        }

    }

    //背景应用当前
    public void setVideoBackgroundApplyAll() {
        //color
        if (!"#000000".equalsIgnoreCase(getCurrentConnectLayer().getBackgroundColor()))
            setColorBackground(Color.parseColor(getCurrentConnectLayer().getBackgroundColor()), true);
        //bitmap
        if (!"".equals(getCurrentConnectLayer().getBackgroundPath()))
            setBitmapBackground(getCurrentConnectLayer().getBackgroundPath(), true);
        //blur
        if (getCurrentConnectLayer().getBackgroundBlurLevel() != 0)
            setVirtualBackground(getCurrentConnectLayer().getBackgroundBlurLevel(), true);
    }

    //取消其他背景
    public void cancelOtherVideoBackground() {
        // Resets every clip except the selected one to a black colour, no image and no blur, then
        // calls cancelBackground on each.
        for (int i = 0; i < connectLayers.size(); i++) {
            if (i != currentPosition) {
                connectLayers.get(i).getLsoConcatVideoLayer().setBackGroundColor(Color.BLACK);
                connectLayers.get(i).getLsoConcatVideoLayer().setBackGroundBitmap(null);
                connectLayers.get(i).setBackgroundBlurLevel(0);
                connectLayers.get(i).cancelBackground();
            }
        }

    }

    //取消所有背景
    public void cancelVideoBackground() {
        // The same reset as cancelOtherVideoBackground, applied to all clips including the
        // selected one.
        for (int i = 0; i < connectLayers.size(); i++) {
            connectLayers.get(i).getLsoConcatVideoLayer().setBackGroundColor(Color.BLACK);
            connectLayers.get(i).getLsoConcatVideoLayer().setBackGroundBitmap(null);
            connectLayers.get(i).setBackgroundBlurLevel(0);
            connectLayers.get(i).cancelBackground();
        }
    }

    /**
     * Asks each clip to restore its own stored background.
     */
    public void resumeVideoBackground() {
        for (int i = 0; i < connectLayers.size(); i++) {
            connectLayers.get(i).resumeBackground();
        }
    }

    //变速
    public void setVideoSpeed(int index, float speed) {
        // Speeds below 0.1 are ignored. A clip that already has a duration cut is flagged as cut
        // first, which loadVideoCache reads to replay the cut before the speed. All keyframes on
        // that clip are removed, and the change is reported through onReplaceVideo.
        if (speed >= 0.1f) {
            getConnectLayer(index).getLsoConcatVideoLayer().setVideoSpeed(speed);
            if (getConnectLayer(index).isHasDurationClip()) {
                getConnectLayer(index).setFirstDurationClip(true);
            }
            removeVideoAllKeyFrame(index);
            if (onConnectVideoEventListener != null)
                onConnectVideoEventListener.onReplaceVideo(index);
        }
    }

    /**
     * Needs a selection and a positive speed here, while the index overload also requires at least
     * 0.1, so a speed of 0.05 passes this check but is then ignored.
     */
    public void setVideoSpeed(float speed) {
        if (currentPosition != -1 && speed > 0.f) {
            setVideoSpeed(currentPosition, speed);
        }
    }

    /**
     * ---------------------------------------------------  read memory cache  -----------------------------------------------------------------------------
     */

    public void loadVideoCache(RecordPlayerOperation recordPlayerOperation, OnLoadVideoCacheListener onLoadVideoCacheListener) {
        // Returns quietly without a record, without a player, or with no layer records. Record i
        // is applied to connectLayers entry i, so the clips must already be connected in the saved
        // order. Cuts and speed run first, then per-clip settings, then the synchronous overlays,
        // then the chained asynchronous steps.
        if (recordPlayerOperation == null || editPlayer == null) {
            return;
        }

        if (recordPlayerOperation.getLayerOperations().size() == 0) {
            return;
        }

        this.onLoadVideoCacheListener = onLoadVideoCacheListener;
        for (int i = 0; i < recordPlayerOperation.getLayerOperations().size(); i++) {
            //RecordLayerOperation 保存的就是每条视频的信息,所以这里不需要一个参数记录对应的视频index了
            RecordLayerOperation recordLayerOperation = recordPlayerOperation.getLayerOperations().get(i);
            ConnectLayer connectLayer = connectLayers.get(i);

            // Cut and speed do not commute, so the saved order is replayed. If the cut was made
            // first (isFirstDurationClip), the clip is cut then sped up; otherwise it is sped up
            // then cut. At speed 1.0 only the cut is replayed.
            if (recordLayerOperation.getVariableSpeed() != 1.0) {
                //一些操作对速度敏感
                if (recordLayerOperation.isFirstDurationClip()) {
                    if (recordLayerOperation.isHasDurationClip()) {
                        cutoffLayerDuration(connectLayer, recordLayerOperation.getCutStartTimeUs(), recordLayerOperation.getCutEndTimeUs(), recordLayerOperation.getDurationUs());

                        if (onLoadVideoCacheListener != null) {
                            // The third value passed to onCutoffVideo is the cut end minus the
                            // layer's original duration, not a length: a cut end of 8 s on a 10 s
                            // source gives -2 s.
                            onLoadVideoCacheListener.onCutoffVideo(i, recordLayerOperation.getCutStartTimeUs(), recordLayerOperation.getCutEndTimeUs() - getConnectLayer(i).getLsoConcatVideoLayer().getOriginalDurationUs());
                        }
                        connectLayer.setFirstDurationClip(true);
                    }
                    setVideoSpeed(i, (float) recordLayerOperation.getVariableSpeed());
                } else {
                    setVideoSpeed(i, (float) recordLayerOperation.getVariableSpeed());
                    if (recordLayerOperation.isHasDurationClip()) {
                        cutoffLayerDuration(connectLayer, recordLayerOperation.getCutStartTimeUs(), recordLayerOperation.getCutEndTimeUs(), recordLayerOperation.getDurationUs());
                        if (onLoadVideoCacheListener != null) {
                            onLoadVideoCacheListener.onCutoffVideo(i, recordLayerOperation.getCutStartTimeUs(), recordLayerOperation.getCutEndTimeUs() - getConnectLayer(i).getLsoConcatVideoLayer().getOriginalDurationUs());
                        }
                    }
                }
            } else {
                if (recordLayerOperation.isHasDurationClip()) {
                    cutoffLayerDuration(connectLayer, recordLayerOperation.getCutStartTimeUs(), recordLayerOperation.getCutEndTimeUs(), recordLayerOperation.getDurationUs());

                    if (onLoadVideoCacheListener != null) {
                        onLoadVideoCacheListener.onCutoffVideo(i, recordLayerOperation.getCutStartTimeUs(), recordLayerOperation.getCutEndTimeUs() - getConnectLayer(i).getLsoConcatVideoLayer().getOriginalDurationUs());
                    }
                    connectLayer.setFirstDurationClip(true);
                }
            }
        }

        //变速和裁剪的得先进行
        loadVideoOperation(recordPlayerOperation);
        loadVideoPlayerOperation(recordPlayerOperation);
        // Reversals start at the current asyncOperationIndex; the player-level queue runs only
        // after they finish.
        loadAsyncOperation(recordPlayerOperation, asyncOperationIndex);
    }

    /**
     * Applies each clip's saved record; the record list must be at least as long as connectLayers.
     * Crop values are also copied onto the ConnectLayer so a later save writes them back.
     * Reversals are only queued here, and mosaic has no handling.
     */
    private void loadVideoOperation(RecordPlayerOperation recordPlayerOperation) {
        for (int i = 0; i < connectLayers.size(); i++) {
            RecordLayerOperation recordLayerOperation = recordPlayerOperation.getLayerOperations().get(i);
            ConnectLayer connectLayer = connectLayers.get(i);
            LSOLayer lsoLayer = connectLayer.getLsoConcatVideoLayer();

            if (recordLayerOperation.isHasCropped()) {
                lsoLayer.setCropRectPercent(recordLayerOperation.getCropLeft(), recordLayerOperation.getCropTop(),
                        recordLayerOperation.getCropWidth(), recordLayerOperation.getCropHeight());
                connectLayer.setHasCropped(true);
                connectLayer.setCropLeft(recordLayerOperation.getCropLeft());
                connectLayer.setCropTop(recordLayerOperation.getCropTop());
                connectLayer.setCropWidth(recordLayerOperation.getCropWidth());
                connectLayer.setCropHeight(recordLayerOperation.getCropHeight());
            }

            lsoLayer.setBrightnessPercent2X(recordLayerOperation.getBrightnessPercent2X());
            lsoLayer.setContrastFilterPercent2X(recordLayerOperation.getContrastFilterPercent2X());
            lsoLayer.setSaturationFilterPercent2X(recordLayerOperation.getSaturationFilterPercent2X());
            lsoLayer.setSharpFilterPercent2X(recordLayerOperation.getSharpFilterPercent2X());
            lsoLayer.setWhiteBalanceFilterPercent2X(recordLayerOperation.getWhiteBalanceFilterPercent2X());
            lsoLayer.setHueFilterPercent2X(recordLayerOperation.getHueFilterPercent2X());
            lsoLayer.setExposurePercent2X(recordLayerOperation.getExposurePercent2X());
            lsoLayer.setOpacityPercent(recordLayerOperation.getOpacityPercent());

            lsoLayer.setBeautyLevel(recordLayerOperation.getBeauty());
            lsoLayer.setAudioVolume(recordLayerOperation.getVolume());

            lsoLayer.setRotation(recordLayerOperation.getRotate());
            lsoLayer.setScaledValue(recordLayerOperation.getWidth(), recordLayerOperation.getHeight());
            lsoLayer.setCenterPositionInView(recordLayerOperation.getCenterPosition().x, recordLayerOperation.getCenterPosition().y);

            lsoLayer.setLayerMirror(recordLayerOperation.isHasHorizontalFlip(), recordLayerOperation.isHasVerticalFlip());

            // The saved value indexes the filter list in VideoEditResourceUtil; the index is also
            // stored on the clip so saveOperation can write it again.
            lsoLayer.setFilter(VideoEditResourceUtil.getInstance(context).getFilters().get(recordLayerOperation.getFilterPosition()).getFilter());
            connectLayer.setFilterPosition(recordLayerOperation.getFilterPosition());

            // An animation path index of 0 means no animation and is skipped; the final false is
            // passed on every restore call in this loader.
            if (recordLayerOperation.getAnimationIn().getPathIndex() != 0) {
                connectLayer.setLsoAnimationIn(VideoEditResourceUtil.getAnimationIn(context, recordLayerOperation.getAnimationIn().getPathIndex()), recordLayerOperation.getAnimationIn().getPathIndex(), false);
            }
            if (recordLayerOperation.getAnimationOut().getPathIndex() != 0) {
                connectLayer.setLsoAnimationOut(VideoEditResourceUtil.getAnimationOut(context, recordLayerOperation.getAnimationOut().getPathIndex()), recordLayerOperation.getAnimationOut().getPathIndex(), false);
            }
            if (recordLayerOperation.getAnimationGroups().size() != 0) {
                for (int j = 0; j < recordLayerOperation.getAnimationGroups().size(); j++) {
                    int animationGroupIndex = recordLayerOperation.getAnimationGroups().get(j).getPathIndex();
                    connectLayer.setLsoAnimationGroup(VideoEditResourceUtil.getAnimationGroup(context, animationGroupIndex), animationGroupIndex, recordLayerOperation.getAnimationGroups().get(j).startTimeOfUs, false);
                }
            }

            //background
            if (!recordLayerOperation.getBackgroundBitmapPath().isEmpty()) {
                String path = recordLayerOperation.getBackgroundBitmapPath();

                // Background images saved under the app's cache directory are copied again from
                // assets, using the part after "/cache/bridatixBox/" as the asset name and the
                // path copyAssets returns; other paths are used as they are.
                if (path.contains("/cache/bridatixBox/")) {
                    String[] splits = path.split("/cache/bridatixBox/");
                    path = splits[1];
                    path = FileUtil.copyAssets(context, path);
                }

                connectLayer.setBackgroundPath(path);
            }

            if (recordLayerOperation.getBackgroundVirtual() != 0) {
                connectLayer.setBackgroundBlurLevel(recordLayerOperation.getBackgroundVirtual());
            }

            String color = recordLayerOperation.getBackgroundColor();
            // A colour is applied only when it starts with '#' and is not black.
            if (color != null && color.charAt(0) == '#' && !"#000000".equals(color) && !"".equals(recordLayerOperation.getBackgroundColor())) {
                connectLayer.setBackgroundColor(Color.parseColor(recordLayerOperation.getBackgroundColor()));
            }

            //倒放稍后异步处理
            if (recordLayerOperation.isHasReverseOrder()) {
                // Reversal is asynchronous, so only the clip index is queued here and
                // loadAsyncOperation processes the queue later.
                asyncOperationIndexes.add(i);
            }

            if (recordLayerOperation.isHasTransition()) {
                int transitionIndex = recordLayerOperation.getTransitionIndex();
                String transitionPath = "";
                // The transition file is looked up by index from the basic or shade set, depending
                // on which word the saved path contains; if neither matches, an empty path is
                // passed. The duration is the value saveOperation computed.
                if (recordLayerOperation.getTransitionPath().contains("basic")) {
                    transitionPath = VideoEditResourceUtil.getBasicTransition(context, transitionIndex);
                } else if (recordLayerOperation.getTransitionPath().contains("shade")) {
                    transitionPath = VideoEditResourceUtil.getShadeTransition(context, transitionIndex);
                }
                LIIILog.loge("   loading   transitionDuration     ", recordLayerOperation.getTransitionDuration());
                connectLayer.setTransition(transitionIndex, transitionPath, recordLayerOperation.getTransitionDuration(), false);

                if (onLoadVideoCacheListener != null) {
                    onLoadVideoCacheListener.onSetTransition(transitionIndex, i, recordLayerOperation.getTransitionDuration());
                }
            }

            // Keyframes are replayed in saved order with clip-relative times, after the cut and
            // speed of the first phase.
            if (recordLayerOperation.getKeyFrameOperations() != null && recordLayerOperation.getKeyFrameOperations().size() != 0) {
                List<RecordKeyFrameOperation> recordKeyFrameOperations = recordLayerOperation.getKeyFrameOperations();
                for (int j = 0; j < recordKeyFrameOperations.size(); j++) {
                    RecordKeyFrameOperation recordKeyFrameOperation = recordKeyFrameOperations.get(j);
                    connectLayer.setKeyFrame(recordKeyFrameOperation.atTimeUs, recordKeyFrameOperation.x, recordKeyFrameOperation.y, recordKeyFrameOperation.opacity, recordKeyFrameOperation.rotation, recordKeyFrameOperation.scaleWidth, recordKeyFrameOperation.scaleHeight, false);
                }
            }

            if (recordLayerOperation.isHasMosaic()) {
                //未完待续
            }
        }
    }

    /**
     * Handles "sticker", "subtitle", "audio" and "water_mark" synchronously and queues "pip" and
     * "effect" indices for loadAsyncPlayerOperation. A null or empty type, or any other type, is
     * skipped.
     */
    private void loadVideoPlayerOperation(RecordPlayerOperation recordPlayerOperation) {

        if (recordPlayerOperation.getElementLayers().size() == 0) {
            return;
        }

        for (int i = 0; i < recordPlayerOperation.getElementLayers().size(); i++) {
            RecordPlayerOperation.ElementLayer elementLayer = recordPlayerOperation.getElementLayers().get(i);
            if (elementLayer.elementType == null) {
                continue;
            }
            //对应添加
            if (!"".equalsIgnoreCase(elementLayer.elementType)) {
                switch (elementLayer.elementType) {
                    case "sticker":
                        TotalLayer stickerLayer = null;
                        LSOLayer lsoLayer = null;
                        // A resource id other than -1 re-adds a drawable sticker, otherwise a
                        // non-empty path re-adds a GIF, each with its saved start and duration.
                        // The saved transform then overrides the default scaling from the add
                        // call, and a failed add is logged and skipped.
                        if (elementLayer.getId() != -1) {
                            // The saved text is passed through FileUtil.stringTranscode before
                            // being used as the layer description.
                            stickerLayer = (TotalLayer) addBitmapLayer(elementLayer.getId(), elementLayer.getStartTimeUs(), elementLayer.getDurationUs(), "sticker", FileUtil.stringTranscode(elementLayer.getTextContent()));

                            lsoLayer = stickerLayer == null ? null : stickerLayer.getLsoLayer();
                            if (lsoLayer == null) {
                                Log.e(" loadVideoCache  ", "  Loading cache video error :  sticker added fail   id = " + elementLayer.getId());
                            }
                        } else if (!"".equalsIgnoreCase(elementLayer.getPath())) {
                            stickerLayer = (TotalLayer) addGifLayer(elementLayer.getPath(), elementLayer.getStartTimeUs(), elementLayer.getDurationUs(), "sticker", context.getResources().getString(R.string.jianying_dialog_StickerDialog_XML_textView_sticker));

                            lsoLayer = stickerLayer == null ? null : stickerLayer.getLsoLayer();
                            if (lsoLayer == null) {
                                Log.e(" loadVideoCache  ", "  Loading cache video error :  sticker added fail    path = " + elementLayer.getPath());
                            }
                        }

                        if (lsoLayer == null)
                            break;
                        lsoLayer.setCenterPositionInView(elementLayer.getCenterPosition().x, elementLayer.getCenterPosition().y);
                        lsoLayer.setScaledValue(elementLayer.getWidth(), elementLayer.getHeight());
                        lsoLayer.setRotation(elementLayer.getRotate());

                        lsoLayer.setLayerMirror(elementLayer.isHasHorizontalFlip(), elementLayer.isHasVerticalFlip());
                        lsoLayer.setOpacityPercent(elementLayer.getOpacityPercent());

                        // Path index 0 means no animation; non-zero indices are resolved through
                        // VideoEditResourceUtil.
                        if (elementLayer.getAnimationIn().getPathIndex() != 0) {
                            stickerLayer.setLsoAnimationIn(VideoEditResourceUtil.getAnimationIn(context, elementLayer.getAnimationIn().getPathIndex()), elementLayer.getAnimationIn().getPathIndex(), false);
                        }

                        if (elementLayer.getAnimationOut().getPathIndex() != 0) {
                            stickerLayer.setLsoAnimationOut(VideoEditResourceUtil.getAnimationOut(context, elementLayer.getAnimationOut().getPathIndex()), elementLayer.getAnimationOut().getPathIndex(), false);
                        }

                        if (elementLayer.getAnimationGroups().size() != 0) {
                            for (int j = 0; j < elementLayer.getAnimationGroups().size(); j++) {
                                int animationGroupIndex = elementLayer.getAnimationGroups().get(j).getPathIndex();
                                stickerLayer.setLsoAnimationGroup(VideoEditResourceUtil.getAnimationGroup(context, animationGroupIndex), animationGroupIndex, elementLayer.getAnimationGroups().get(j).startTimeOfUs, false);
                            }
                        }

                        break;

                    case "pip":
                        // Only pip entries with a path are queued, so every queued pip entry has a
                        // non-empty path when loadAsyncPlayerOperation reaches it.
                        if (!"".equalsIgnoreCase(elementLayer.getPath())) {
                            //添加
                            asyncPlayerOperationIndexes.add(i);
                        }
                        break;

                    case "subtitle":
                        // Rebuilds the text bitmap with CustomText from the saved style, adds it
                        // with mustAdd true at the saved time, and then applies the saved
                        // rotation, centre and size.
                        if (!"".equalsIgnoreCase(elementLayer.getTextContent())) {
                            CustomText customText = new CustomText();
                            customText.setContent(FileUtil.stringTranscode(elementLayer.getTextContent()));
                            customText.setTextColor(elementLayer.getTextColor());
                            customText.setTextAlpha(elementLayer.getTextTransparency());

                            customText.setBorderColor(elementLayer.getTextBorderColor());
                            customText.setBorderStrokeWidth(elementLayer.getTextBorderSize());

                            customText.setShadowColor(elementLayer.getTextShaderColor());

                            customText.setBackgroundColor(elementLayer.getTextBackgroundColor());

                            //文字解析后 根据保存的时间进行定位
                            TotalLayer textlayer = addTextLayer(customText.getTextBitmap(), elementLayer.getStartTimeUs(), elementLayer.getDurationUs(), customText.getTextInfo(), true);
                            if (textlayer == null)
                                break;
                            LSOLayer textLayer = textlayer.getLsoLayer();

                            textLayer.setRotation(elementLayer.getRotate());
                            textLayer.setCenterPositionInView(elementLayer.getCenterPosition().x, elementLayer.getCenterPosition().y);
                            textLayer.setScaledValue(elementLayer.getWidth(), elementLayer.getHeight());
                        }
                        break;

                    case "audio":
                        LSOAudioLayer audioLayer = null;
                        if (!"".equalsIgnoreCase(elementLayer.getPath())) {
                            String path = elementLayer.getPath();
                            // Bundled music saved under the cache directory is copied again from
                            // the "music" asset folder, using the part of the path after its first
                            // "music", for example "/a.mp3" from
                            // ".../cache/bridatixBox/music/a.mp3".
                            if (path.contains("/cache/bridatixBox/music")) {
                                String[] splits = elementLayer.getPath().split("music");
                                path = splits[1];

                                path = FileUtil.copyAssets(context, "music", path);
                                audioLayer = lsoAudioLayerOf(addAudioLayer(path, elementLayer.getStartTimeUs(), FileUtil.stringTranscode(elementLayer.getTextContent())));
                            } else if (path.contains("/cache/bridatixBox/sound")) {
                                String category = "";
                                String copyPath = "";
                                // The sound-effect sub-folder names the asset category, and the
                                // rest of the path after it becomes the asset name; if no
                                // sub-folder matches, both stay empty.
                                if (path.contains("/cache/bridatixBox/sound_effect_cartoon")) {
                                    copyPath = elementLayer.getPath().split("/cache/bridatixBox/sound_effect_cartoon")[1];
                                    category = "sound_effect_cartoon";
                                } else if (path.contains("/cache/bridatixBox/sound_effect_musical")) {
                                    copyPath = elementLayer.getPath().split("/cache/bridatixBox/sound_effect_musical")[1];
                                    category = "sound_effect_musical";
                                } else if (path.contains("/cache/bridatixBox/sound_effect_spoof")) {
                                    copyPath = elementLayer.getPath().split("/cache/bridatixBox/sound_effect_spoof")[1];
                                    category = "sound_effect_spoof";
                                } else if (path.contains("/cache/bridatixBox/sound_effect_voice")) {
                                    copyPath = elementLayer.getPath().split("/cache/bridatixBox/sound_effect_voice")[1];
                                    category = "sound_effect_voice";
                                }
                                path = FileUtil.copyAssets(context, category, copyPath);

                                audioLayer = lsoAudioLayerOf(addAudioLayer(path, elementLayer.getStartTimeUs(), FileUtil.stringTranscode(elementLayer.getTextContent())));
                            } else {
                                //外部选择音频
                                if (path.contains(".wav")) {
                                    if (FileUtil.dirIfNotExist(path))
                                        audioLayer = lsoAudioLayerOf(addAudioLayer(path, elementLayer.getStartTimeUs(), FileUtil.stringTranscode(elementLayer.getTextContent())));
                                } else {
                                    if (FileUtil.dirIfNotExist(path))
                                        audioLayer = lsoAudioLayerOf(addAudioLayer(path, elementLayer.getStartTimeUs(), FileUtil.stringTranscode(elementLayer.getTextContent())));
                                }
                            }


                        }
                        // The saved cut range and volume replace the defaults that addAudioLayer
                        // set.
                        if (audioLayer != null) {
                            audioLayer.setCutDurationUs(elementLayer.getCutStartTimeUs(), elementLayer.getCutEndTimeUs());
                            //volume
                            audioLayer.setAudioVolume(elementLayer.getVolume());
                        }
                        break;

                    case "water_mark":
                        // Watermarks are re-added through the path overload, which first scales
                        // them into 80 % of the composition; the saved transform then overrides
                        // that.
                        if (!elementLayer.getPath().isEmpty()) {
                            TotalLayer wMarkLayer = addBitmapLayer(elementLayer.getPath(), elementLayer.getStartTimeUs(), elementLayer.getDurationUs(), "water_mark", FileUtil.stringTranscode(elementLayer.getTextContent()));
                            LSOLayer wMark = wMarkLayer == null ? null : wMarkLayer.getLsoLayer();
                            if (wMark == null) {
                                Log.e(" loadVideoCache  ", " Loading cache video error :  water  mark  added fail  ");
                                break;
                            }

                            //相对属性
                            wMark.setCenterPositionInView(elementLayer.getCenterPosition().x, elementLayer.getCenterPosition().y);
                            wMark.setScaledValue(elementLayer.getWidth(), elementLayer.getHeight());
                            wMark.setRotation(elementLayer.getRotate());

                            wMark.setLayerMirror(elementLayer.isHasHorizontalFlip(), elementLayer.isHasVerticalFlip());
                            wMark.setOpacityPercent(elementLayer.getOpacityPercent());

                            if (elementLayer.getAnimationIn().getPathIndex() != 0) {
                                wMarkLayer.setLsoAnimationIn(VideoEditResourceUtil.getAnimationIn(context, elementLayer.getAnimationIn().getPathIndex()), elementLayer.getAnimationIn().getPathIndex(), false);
                            }

                            if (elementLayer.getAnimationOut().getPathIndex() != 0) {
                                wMarkLayer.setLsoAnimationOut(VideoEditResourceUtil.getAnimationOut(context, elementLayer.getAnimationOut().getPathIndex()), elementLayer.getAnimationOut().getPathIndex(), false);
                            }

                            if (elementLayer.getAnimationGroups().size() != 0) {
                                for (int j = 0; j < elementLayer.getAnimationGroups().size(); j++) {
                                    int animationGroupIndex = elementLayer.getAnimationGroups().get(j).getPathIndex();
                                    wMarkLayer.setLsoAnimationGroup(VideoEditResourceUtil.getAnimationGroup(context, animationGroupIndex), animationGroupIndex, elementLayer.getAnimationGroups().get(j).startTimeOfUs, false);
                                }
                            }
                        }

                        break;

                    case "effect":
                        //异步添加
                        asyncPlayerOperationIndexes.add(i);
                        break;
                }
            }
        }
    }

    /**
     * Runs the queued reversals one at a time: each completion advances asyncOperationIndex and
     * calls this again, and once the index equals the queue size the player-level queue starts.
     * Example with clips 1 and 3 queued: clip 1 is reversed, then clip 3, then index 2 equals the
     * size. The success flag is not checked, and with nothing queued the next stage starts at
     * once.
     */
    private void loadAsyncOperation(final RecordPlayerOperation recordPlayerOperation, int index) {
        if (asyncOperationIndexes.size() != 0) {
            if (index >= asyncOperationIndexes.size()) {
                //倒放全部完成
                if (index == asyncOperationIndexes.size()) {
                    loadAsyncPlayerOperation(recordPlayerOperation, asyncPlayerOperationIndex);
                }
            } else {
                final int videoIndex = asyncOperationIndexes.get(index);
                RecordLayerOperation recordLayerOperation = recordPlayerOperation.getLayerOperations().get(videoIndex);

                if (recordLayerOperation.isHasReverseOrder()) {
                    reverseVideo(videoIndex, true, new OnReverseVideoProgressListener() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onCompleted(boolean isSuccess) {
                            if (onLoadVideoCacheListener != null) {
                                onLoadVideoCacheListener.onVideoReverse(videoIndex);
                            }
                            loadAsyncOperation(recordPlayerOperation, ++asyncOperationIndex);
                        }
                    });
                }
            }
        } else {
            loadAsyncPlayerOperation(recordPlayerOperation, asyncPlayerOperationIndex);
        }

    }

    /**
     * Same chaining pattern for pip and effect overlays: each completion or caught exception
     * advances asyncPlayerOperationIndex and calls this again, and onLoadCacheEnd fires when the
     * index reaches the queue size. With nothing queued, it fires immediately.
     */
    private void loadAsyncPlayerOperation(final RecordPlayerOperation recordPlayerOperation, final int index) {

        if (asyncPlayerOperationIndexes.size() != 0) {
            if (index >= asyncPlayerOperationIndexes.size()) {
                //添加完成
                if (index == asyncPlayerOperationIndexes.size() && onLoadVideoCacheListener != null) {
                    onLoadVideoCacheListener.onLoadCacheEnd();
                }
            } else {
                int asyncIndex = asyncPlayerOperationIndexes.get(index);
                final RecordPlayerOperation.ElementLayer elementLayer = recordPlayerOperation.getElementLayers().get(asyncIndex);

                switch (elementLayer.getElementType()) {
                    case "pip":
                        if (!elementLayer.getPath().isEmpty()) {
                            try {
                                addVideoLayerAsync(elementLayer.getPath(), elementLayer.getStartTimeUs(), new OnAddedLayerAsyncListener() {
                                    @Override
                                    public void onProgress(int index, int count, int percent) {

                                    }

                                    @Override
                                    public void onAddComplete(List<TotalLayer> totalLayers) {
                                        // addVideoLayerAsync has already appended this layer to
                                        // addedLayers; from here on the saved state overrides its
                                        // default size and cut.
                                        TotalLayer totalLayer = totalLayers.get(0);
                                        LSOLayer lsoLayer = totalLayer.getLsoLayer();

                                        if (elementLayer.isHasCropped()) {
                                            totalLayer.setHasCropped(true);
                                            lsoLayer.setCropRectPercent(elementLayer.getCropLeft(), elementLayer.getCropTop(),
                                                    elementLayer.getCropWidth(), elementLayer.getCropHeight());
                                            totalLayer.setCropLeft(elementLayer.getCropLeft());
                                            totalLayer.setCropTop(elementLayer.getCropTop());
                                            totalLayer.setCropWidth(elementLayer.getCropWidth());
                                            totalLayer.setCropHeight(elementLayer.getCropHeight());
                                        }

                                        // The kept length is cut end minus cut start, so a cut
                                        // from 2 s to 7 s gives 5 s. The fourth argument is the
                                        // cut end minus the layer's current duration.
                                        long originalDurationUs = elementLayer.getCutEndTimeUs() - elementLayer.getCutStartTimeUs();
                                        totalLayer.setCutDuration(elementLayer.getStartTimeUs(), originalDurationUs, elementLayer.getCutStartTimeUs(), elementLayer.getCutEndTimeUs() - totalLayer.getDuration(), false);

                                        lsoLayer.setFilter(VideoEditResourceUtil.getInstance(context).getFilters().get(elementLayer.getFilterPosition()).getFilter());

                                        totalLayer.setFilterPosition(elementLayer.getFilterPosition());
                                        lsoLayer.setBrightnessPercent2X(elementLayer.getBrightnessPercent2X());
                                        lsoLayer.setContrastFilterPercent2X(elementLayer.getContrastFilterPercent2X());
                                        lsoLayer.setSaturationFilterPercent2X(elementLayer.getSaturationFilterPercent2X());
                                        lsoLayer.setSharpFilterPercent2X(elementLayer.getSharpFilterPercent2X());
                                        lsoLayer.setWhiteBalanceFilterPercent2X(elementLayer.getWhiteBalanceFilterPercent2X());
                                        lsoLayer.setHueFilterPercent2X(elementLayer.getHueFilterPercent2X());
                                        lsoLayer.setExposurePercent2X(elementLayer.getExposurePercent2X());
                                        lsoLayer.setOpacityPercent(elementLayer.getOpacityPercent());
                                        lsoLayer.setBeautyLevel(elementLayer.getBeauty());
                                        lsoLayer.setAudioVolume(elementLayer.getVolume());
                                        lsoLayer.setLayerMirror(elementLayer.isHasHorizontalFlip(), elementLayer.isHasVerticalFlip());
                                        lsoLayer.setRotation(elementLayer.getRotate());
                                        lsoLayer.setScaledValue(elementLayer.getWidth(), elementLayer.getHeight());
                                        lsoLayer.setCenterPositionInView(elementLayer.getCenterPosition().x, elementLayer.getCenterPosition().y);

                                        if (elementLayer.getAnimationIn().getPathIndex() != 0) {
                                            totalLayer.setLsoAnimationIn(VideoEditResourceUtil.getAnimationIn(context, elementLayer.getAnimationIn().getPathIndex()), elementLayer.getAnimationIn().getPathIndex(), false);
                                        }
                                        if (elementLayer.getAnimationOut().getPathIndex() != 0) {
                                            totalLayer.setLsoAnimationOut(VideoEditResourceUtil.getAnimationOut(context, elementLayer.getAnimationOut().getPathIndex()), elementLayer.getAnimationOut().getPathIndex(), false);
                                        }
                                        if (elementLayer.getAnimationGroups().size() != 0) {
                                            for (int j = 0; j < elementLayer.getAnimationGroups().size(); j++) {
                                                int animationGroupIndex = elementLayer.getAnimationGroups().get(j).getPathIndex();
                                                totalLayer.setLsoAnimationGroup(VideoEditResourceUtil.getAnimationGroup(context, animationGroupIndex), animationGroupIndex, elementLayer.getAnimationGroups().get(j).startTimeOfUs, false);
                                            }
                                        }

                                        if (onLoadVideoCacheListener != null) {
                                            onLoadVideoCacheListener.onAddedPIP(totalLayer);
                                        }
                                        // The next queued element starts only after this pip is
                                        // fully configured, so overlays are restored in saved
                                        // order.
                                        loadAsyncPlayerOperation(recordPlayerOperation, ++asyncPlayerOperationIndex);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed add still advances the cursor so the remaining elements
                                // and onLoadCacheEnd are reached.
                                loadAsyncPlayerOperation(recordPlayerOperation, ++asyncPlayerOperationIndex);
                            }
                        }
                        break;

                    case "effect":
                        // An element with both MV paths is an MV effect, and its colour and mask
                        // names are taken from after "/cache/bridatixBox/" and copied again from
                        // assets. Otherwise a path under ".../cache/bridatixBox/json" is a plain
                        // effect, copied from the "json" asset folder and applied synchronously.
                        String colorPath = "", maskPath = "";
                        if (elementLayer.getMvEffectColorPath() != null && !"".equalsIgnoreCase(elementLayer.getMvEffectColorPath()) &&
                                elementLayer.getMvEffectMaskPath() != null && !"".equalsIgnoreCase(elementLayer.getMvEffectMaskPath())) {
                            colorPath = elementLayer.getMvEffectColorPath().split("/cache/bridatixBox/")[1];
                            maskPath = elementLayer.getMvEffectMaskPath().split("/cache/bridatixBox/")[1];
                        } else if (elementLayer.getPath() != null && !"".equalsIgnoreCase(elementLayer.getPath())) {
                            String path = elementLayer.getPath();
                            if (path != null && !"".equalsIgnoreCase(path)) {
                                String[] paths = path.split("/cache/bridatixBox/json");
                                String json = paths[1];

                                String jsonCopyPath = FileUtil.copyAssets(context, "json", json);

                                if (!jsonCopyPath.isEmpty()) {
                                    // The target clip is found from the start time using clip
                                    // durations: with clips of 5 s and 4 s, an effect at 6 s goes
                                    // on clip 1. The preview is committed immediately, and the
                                    // method returns after advancing, because no async callback
                                    // follows.
                                    int position = calculatePositionByTime(elementLayer.getStartTimeUs());
                                    addLSOEffectPreview(position, jsonCopyPath, elementLayer.getStartTimeUs(), elementLayer.getDurationUs(), false);
                                    addLSOEffectComplete(position);
                                }
                            }
                            loadAsyncPlayerOperation(recordPlayerOperation, ++asyncPlayerOperationIndex);
                            return;
                        }

                        final String pathColor = FileUtil.copyAssets(context, colorPath);
                        final String pathMask = FileUtil.copyAssets(context, maskPath);
                        try {
                            LSOAsset asset = new LSOAsset(pathColor, pathMask);
                            // The MV layer is re-added with the flag false, unlike the interactive
                            // preview. On completion the saved start and duration are applied, the
                            // paths are set, and addLSOMvEffectComplete commits it and clears
                            // mvEffect before the cursor advances; a null list also advances.
                            editPlayer.addVideoEffectAsync(asset, elementLayer.getStartTimeUs(), false, new OnAddAssetProgressListener() {
                                @Override
                                public void onAddAssetProgress(int index, int count, int percent) {
                                }

                                @Override
                                public void onAddAssetCompleted(List<LSOLayer> layers, boolean isSuccessVideo) {
                                    mvEffect = layers == null ? null : layers.get(0);
                                    if (mvEffect == null) {
                                        loadAsyncPlayerOperation(recordPlayerOperation, ++asyncPlayerOperationIndex);
                                        return;
                                    }
                                    mvEffect.setStartTimeOfComp(elementLayer.getStartTimeUs());
                                    mvEffect.setDisplayDurationUs(elementLayer.getDurationUs());

                                    mvColorPath = pathColor;
                                    mvMaskPath = pathMask;

                                    addLSOMvEffectComplete();
                                    loadAsyncPlayerOperation(recordPlayerOperation, ++asyncPlayerOperationIndex);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            loadAsyncPlayerOperation(recordPlayerOperation, ++asyncPlayerOperationIndex);
                        }
                        break;
                }
            }
        } else {
            if (onLoadVideoCacheListener != null) {
                onLoadVideoCacheListener.onLoadCacheEnd();
            }
        }

    }

    /**
     * Events raised while loadVideoCache runs; onLoadCacheEnd comes last, after every reversal and
     * every queued overlay.
     */
    public interface OnLoadVideoCacheListener {
        void onCutoffVideo(int index, long cutStartTimeUs, long cutDurationUs);

        void onAddedPIP(TotalLayer pipLayer);

        void onVideoReverse(int index);

        void onSetTransition(int transitionIndex, int videoIndex, long duration);

        void onLoadCacheEnd();
    }


    /**
     * ---------------------------------------------------  生成配置文件  -----------------------------------------------------------------------------
     */

    public String recordAllOperation() {
        // Captures the composition size, one record per clip with order equal to its list index,
        // and one element per overlay with order equal to its index in addedLayers, then
        // serialises the whole object with fastjson. loadVideoCache relies on the clip records
        // being in track order.
        RecordPlayerOperation recordPlayerOperation = new RecordPlayerOperation();
        recordPlayerOperation.setWidth(editPlayer.getCompWidth());
        recordPlayerOperation.setHeight(editPlayer.getCompHeight());
        List<RecordLayerOperation> recordLayerOperations = new ArrayList<>();
        List<RecordPlayerOperation.ElementLayer> elementLayers = new ArrayList<>();

        if (connectLayers.size() != 0) {
            for (int i = 0; i < connectLayers.size(); i++) {
                RecordLayerOperation recordLayerOperation = saveOperation(connectLayers.get(i));
                recordLayerOperation.setOrder(i);
                recordLayerOperations.add(recordLayerOperation);
            }
        }

        if (addedLayers.size() != 0) {
            for (int j = 0; j < addedLayers.size(); j++) {
                //save
                RecordPlayerOperation.ElementLayer elementLayer = savePlayerOperation(recordPlayerOperation, addedLayers.get(j));
                if (elementLayer != null) {
                    elementLayer.setOrder(j);
                    elementLayers.add(elementLayer);
                }
            }
        }

        recordPlayerOperation.setLayerOperations(recordLayerOperations);
        recordPlayerOperation.setElementLayers(elementLayers);

        return JSON.toJSONString(recordPlayerOperation);
    }

    private RecordPlayerOperation.ElementLayer savePlayerOperation(RecordPlayerOperation recordPlayerOperation, TotalLayer totalLayer) {

        // ElementLayer is an inner class, so it is created through the enclosing record object.
        RecordPlayerOperation.ElementLayer elementLayer = recordPlayerOperation.new ElementLayer();

        if (totalLayer == null) {
            return null;
        }

        switch (totalLayer.getType()) {
            // The element type is the layer's tag, such as "sticker" or "water_mark", and
            // loadVideoPlayerOperation switches on that tag. Both resource id and path are saved,
            // and the loader uses the id unless it is -1.
            case 1001:
                LSOLayer lsoLayer = totalLayer.getLsoLayer();
                elementLayer.setElementType(lsoLayer.getTag());
                elementLayer.setId(totalLayer.getResId());
                elementLayer.setTextContent(totalLayer.getDescription());
                elementLayer.setPath(totalLayer.getPath());

                elementLayer.setAnimationIn(totalLayer.getAnimationIn());
                elementLayer.setAnimationOut(totalLayer.getAnimationOut());
                elementLayer.setAnimationGroups(totalLayer.getAnimationGroups());

                elementLayer.setOpacityPercent(lsoLayer.getOpacityPercent());

                elementLayer.setCenterPosition(new PointF(lsoLayer.getCenterPositionInView().x, lsoLayer.getCenterPositionInView().y));
                elementLayer.setWidth(lsoLayer.getLayerWidth());
                elementLayer.setHeight(lsoLayer.getLayerHeight());
                elementLayer.setRotate(lsoLayer.getRotation());

                elementLayer.setStartTimeUs(lsoLayer.getStartTimeOfComp());
                elementLayer.setDurationUs(lsoLayer.getDisplayDurationUs());

                elementLayer.setHasHorizontalFlip(lsoLayer.isMirrorX());
                elementLayer.setHasVerticalFlip(lsoLayer.isMirrorY());
                break;
            // Saves everything loadAsyncPlayerOperation reapplies to a pip layer: filter index and
            // adjustments, opacity, beauty, volume, mirror, animations, transform, timing, cut
            // range and crop.
            case 1004:
                LSOLayer videoLayer = totalLayer.getLsoLayer();
                elementLayer.setElementType(videoLayer.getTag());
                elementLayer.setPath(totalLayer.getPath());

                elementLayer.setTextContent(totalLayer.getDescription());

                //filter
                elementLayer.setFilterPosition(totalLayer.getFilterPosition());
                elementLayer.setBrightnessPercent2X(videoLayer.getBrightnessPercent2X());
                elementLayer.setContrastFilterPercent2X(videoLayer.getContrastFilterPercent2X());
                elementLayer.setSaturationFilterPercent2X(videoLayer.getSaturationFilterPercent2X());
                elementLayer.setSharpFilterPercent2X(videoLayer.getSharpFilterPercent2X());
                elementLayer.setWhiteBalanceFilterPercent2X(videoLayer.getWhiteBalanceFilterPercent2X());
                elementLayer.setHueFilterPercent2X(videoLayer.getHueFilterPercent2X());
                elementLayer.setExposurePercent2X(videoLayer.getExposurePercent2X());

                elementLayer.setOpacityPercent(videoLayer.getOpacityPercent());
                elementLayer.setBeauty(videoLayer.getBeautyLevel());
                elementLayer.setVolume(videoLayer.getAudioVolume());

                elementLayer.setHasHorizontalFlip(videoLayer.isMirrorX());
                elementLayer.setHasVerticalFlip(videoLayer.isMirrorY());

                elementLayer.setAnimationIn(totalLayer.getAnimationIn());
                elementLayer.setAnimationOut(totalLayer.getAnimationOut());
                elementLayer.setAnimationGroups(totalLayer.getAnimationGroups());

                elementLayer.setOpacityPercent(videoLayer.getOpacityPercent());
                elementLayer.setCenterPosition(new PointF(videoLayer.getCenterPositionInView().x, videoLayer.getCenterPositionInView().y));
                elementLayer.setWidth(videoLayer.getLayerWidth());
                elementLayer.setHeight(videoLayer.getLayerHeight());
                elementLayer.setRotate(videoLayer.getRotation());

                elementLayer.setStartTimeUs(videoLayer.getStartTimeOfComp());
                elementLayer.setDurationUs(videoLayer.getDisplayDurationUs());

                elementLayer.setCutStartTimeUs(videoLayer.getCutStartTimeUs());
                elementLayer.setCutEndTimeUs(videoLayer.getCutEndTimeUs());

                if (totalLayer.isHasCropped()) {
                    elementLayer.setHasCropped(true);
                    elementLayer.setCropLeft(totalLayer.getCropLeft());
                    elementLayer.setCropTop(totalLayer.getCropTop());
                    elementLayer.setCropWidth(totalLayer.getCropWidth());
                    elementLayer.setCropHeight(totalLayer.getCropHeight());
                }
                break;
            // The element type comes from the audio layer's tag, which addAudioLayer sets to
            // "audio"; the cut range and volume are what the loader restores.
            case 1002:
                LSOAudioLayer lsoAudioLayer = totalLayer.getLsoAudioLayer();
                elementLayer.setElementType((String) lsoAudioLayer.getTag());

                elementLayer.setPath(totalLayer.getPath());
                elementLayer.setTextContent(totalLayer.getDescription());

                elementLayer.setVolume(lsoAudioLayer.getAudioVolume());

                elementLayer.setStartTimeUs(lsoAudioLayer.getStartTimeOfComp());
                elementLayer.setDurationUs(lsoAudioLayer.getDisplayDurationUs());

                elementLayer.setCutStartTimeUs(lsoAudioLayer.getCutStartTimeUs());
                elementLayer.setCutEndTimeUs(lsoAudioLayer.getCutEndTimeUs());
                break;
            // The style comes from the TextInfo stored as the layer's user object by addTextLayer;
            // these fields match the CustomText setters the loader calls.
            case 1005:
                LSOLayer textLayer = totalLayer.getLsoLayer();
                elementLayer.setElementType(textLayer.getTag());
                elementLayer.setId(totalLayer.getResId());

                TextInfo textInfo = (TextInfo) textLayer.getUserObject();

                elementLayer.setTextContent(textInfo.getContent());

                elementLayer.setTextColor(textInfo.getTextColor());
                elementLayer.setTextTransparency(textInfo.getTextAlpha());
                elementLayer.setTextShaderColor(textInfo.getShadowColor());
                elementLayer.setTextBorderColor(textInfo.getBorderColor());
                elementLayer.setTextBorderSize(textInfo.getBorderStrokeWidth());
                elementLayer.setTextBackgroundColor(textInfo.getBackgroundColor());

                elementLayer.setOpacityPercent(textLayer.getOpacityPercent());

                elementLayer.setCenterPosition(new PointF(textLayer.getCenterPositionInView().x, textLayer.getCenterPositionInView().y));
                elementLayer.setWidth(textLayer.getLayerWidth());
                elementLayer.setHeight(textLayer.getLayerHeight());
                elementLayer.setRotate(textLayer.getRotation());

                elementLayer.setStartTimeUs(textLayer.getStartTimeOfComp());
                elementLayer.setDurationUs(textLayer.getDisplayDurationUs());

                break;
            // MV effects save their colour and mask paths and the influence layer's tag; plain
            // effects save the JSON path and the effect's tag. Both take start and duration from
            // the TotalLayer.
            case 1003:
                if (totalLayer.isMvEffect()) {
                    LSOLayer lsoInfluenceLayer = totalLayer.getInfluenceLayer();
                    elementLayer.setTextContent(totalLayer.getDescription());
                    elementLayer.setElementType(lsoInfluenceLayer.getTag());

                    elementLayer.setMvEffectColorPath(totalLayer.getColorPath());
                    elementLayer.setMvEffectMaskPath(totalLayer.getMaskPath());

                    elementLayer.setStartTimeUs(totalLayer.getStartTime());
                    elementLayer.setDurationUs(totalLayer.getDuration());
                } else {
                    elementLayer.setTextContent(totalLayer.getDescription());
                    elementLayer.setElementType((String) totalLayer.getLsoEffect().getTag());
                    elementLayer.setPath(totalLayer.getPath());

                    elementLayer.setStartTimeUs(totalLayer.getStartTime());
                    elementLayer.setDurationUs(totalLayer.getDuration());
                }
                break;
            default:
                break;
        }
        // Unknown types fall through and return an element holding only default values, which
        // recordAllOperation still adds.
        return elementLayer;
    }

    /**
     * Returns null for a null clip. Records the layer's visual state and, from the ConnectLayer,
     * the path, filter index, animations, background, cut flags, transition, keyframes and crop.
     */
    private RecordLayerOperation saveOperation(ConnectLayer connectLayer) {

        RecordLayerOperation recordLayerOperation = new RecordLayerOperation();

        if (connectLayer == null) {
            return null;
        }

        //layer
        LSOLayer lsoLayer = connectLayer.getLsoConcatVideoLayer();
        //path
        recordLayerOperation.setPath(connectLayer.getPath());

        //filter
        recordLayerOperation.setFilterPosition(connectLayer.getFilterPosition());
        recordLayerOperation.setBrightnessPercent2X(lsoLayer.getBrightnessPercent2X());
        recordLayerOperation.setContrastFilterPercent2X(lsoLayer.getContrastFilterPercent2X());
        recordLayerOperation.setSaturationFilterPercent2X(lsoLayer.getSaturationFilterPercent2X());
        recordLayerOperation.setSharpFilterPercent2X(lsoLayer.getSharpFilterPercent2X());
        recordLayerOperation.setWhiteBalanceFilterPercent2X(lsoLayer.getWhiteBalanceFilterPercent2X());
        recordLayerOperation.setHueFilterPercent2X(lsoLayer.getHueFilterPercent2X());
        recordLayerOperation.setExposurePercent2X(lsoLayer.getExposurePercent2X());

        recordLayerOperation.setOpacityPercent(lsoLayer.getOpacityPercent());

        recordLayerOperation.setBeauty(lsoLayer.getBeautyLevel());
        recordLayerOperation.setVolume(lsoLayer.getAudioVolume());

        //animation
        recordLayerOperation.setAnimationIn(connectLayer.getAnimationIn());
        recordLayerOperation.setAnimationOut(connectLayer.getAnimationOut());
        recordLayerOperation.setAnimationGroups(connectLayer.getAnimationGroups());

        //rotate  width height centerPositionF
        recordLayerOperation.setRotate(lsoLayer.getRotation());
        recordLayerOperation.setWidth(lsoLayer.getLayerWidth());
        recordLayerOperation.setHeight(lsoLayer.getLayerHeight());
        recordLayerOperation.setCenterPosition(new PointF(lsoLayer.getCenterPositionInView().x, lsoLayer.getCenterPositionInView().y));

        //mirrorX mirrorY
        recordLayerOperation.setHasHorizontalFlip(lsoLayer.isMirrorX());
        recordLayerOperation.setHasVerticalFlip(lsoLayer.isMirrorY());

        LIIILog.loge("  save  connectLayer.getCutStarTimeUs()  ", connectLayer.getCutStarTimeUs(), " connectLayer.getCutEndTimeUs() ", connectLayer.getCutEndTimeUs());

        recordLayerOperation.setCutStartTimeUs(connectLayer.getCutStarTimeUs());
        recordLayerOperation.setCutEndTimeUs(connectLayer.getCutEndTimeUs());

        recordLayerOperation.setStartTimeUs(lsoLayer.getStartTimeOfComp());
        recordLayerOperation.setDurationUs(lsoLayer.getDisplayDurationUs());

        // Speed and reverse are read from the player layer; on reload they decide the cut and
        // speed order and whether the clip is queued for reversal.
        recordLayerOperation.setVariableSpeed(lsoLayer.getVideoSpeed());
        recordLayerOperation.setHasReverseOrder(lsoLayer.isVideoReverse());

        //background
        recordLayerOperation.setBackgroundBitmapPath(connectLayer.getBackgroundPath());
        recordLayerOperation.setBackgroundColor(connectLayer.getBackgroundColor());
        recordLayerOperation.setBackgroundVirtual(connectLayer.getBackgroundBlurLevel());

        recordLayerOperation.setHasDurationClip(connectLayer.isHasDurationClip());
        recordLayerOperation.setFirstDurationClip(connectLayer.isFirstDurationClip());

        // A transition is saved only when its path index is non-zero. Its duration is the clip's
        // duration minus its transition start in the composition, for example 6 s - 5 s = 1 s.
        if (connectLayer.getTransitionPathIndex() != 0) {
            recordLayerOperation.setTransitionIndex(connectLayer.getTransitionPathIndex());
            recordLayerOperation.setTransitionPath(connectLayer.getTransitionPath());

            long trulyTransitionDuration = connectLayer.getDuration() - connectLayer.getLsoConcatVideoLayer().getTransitionStartTimeOfComp();
            LIIILog.loge("  save  getTransitionDurationUs  trulyTransitionDuration ", trulyTransitionDuration);
            recordLayerOperation.setTransitionDuration(trulyTransitionDuration);
            recordLayerOperation.setHasTransition(true);
        }

        //KEY FRAME
        List<RecordKeyFrameOperation> keyFrameOperations = new ArrayList<>();
        // Writes one keyframe per coordinate point. Scale is looked up by time, but rotation and
        // opacity are read by the same list index j, so those lines need at least as many entries
        // as there are coordinate points, in the same order.
        List<LSCoordinatePointLine.CoordinatePoint> coordinatePoints = connectLayer.lsCoordinatePointLine.getCoordinatePointList();
        if (coordinatePoints.size() != 0) {
            for (int j = 0; j < coordinatePoints.size(); j++) {
                RecordKeyFrameOperation keyFrameOperation = new RecordKeyFrameOperation();
                keyFrameOperation.setX(coordinatePoints.get(j).x);
                keyFrameOperation.setY(coordinatePoints.get(j).y);

                keyFrameOperation.setAtTimeUs(coordinatePoints.get(j).atTimeUs);

                keyFrameOperation.setScaleWidth(connectLayer.lsScaleValueLine.getScaleWidth(coordinatePoints.get(j).atTimeUs));
                keyFrameOperation.setScaleHeight(connectLayer.lsScaleValueLine.getScaleHeight(coordinatePoints.get(j).atTimeUs));

                keyFrameOperation.setRotation(connectLayer.lsRotationLine.getRotationValueList().get(j).rotation);
                keyFrameOperation.setOpacity(connectLayer.lsOpacityLine.getOpacityValueList().get(j).opacity);

                keyFrameOperations.add(keyFrameOperation);
            }
        }

        if (connectLayer.isHasCropped()) {
            recordLayerOperation.setHasCropped(true);
            recordLayerOperation.setCropLeft(connectLayer.getCropLeft());
            recordLayerOperation.setCropTop(connectLayer.getCropTop());
            recordLayerOperation.setCropWidth(connectLayer.getCropWidth());
            recordLayerOperation.setCropHeight(connectLayer.getCropHeight());
        }

        recordLayerOperation.setKeyFrameOperations(keyFrameOperations);

        return recordLayerOperation;
    }

    /**
     * ---------------------------------------------------   其他操作   -----------------------------------------------------------------------------
     */

    public void reverseVideo(boolean isReverse, final OnReverseVideoProgressListener onReverseVideoProgressListener) {
        // Reverses or restores the selected clip.
        reverseVideo(currentPosition, isReverse, onReverseVideoProgressListener);
    }

    /**
     * Passes isReverse to the clip's player layer and forwards progress and the completion flag.
     * There is no bounds check, so the position must refer to an existing clip.
     */
    public void reverseVideo(int position, boolean isReverse, final OnReverseVideoProgressListener onReverseVideoProgressListener) {
        getConnectLayer(position).getLsoConcatVideoLayer().setVideoReverseAsync(isReverse, new OnVideoReverseListener() {
            @Override
            public void reverseProgress(int i) {
                if (onReverseVideoProgressListener != null) {
                    onReverseVideoProgressListener.onProgress(i);
                }
            }

            @Override
            public void onCompleted(boolean b) {
                if (onReverseVideoProgressListener != null) {
                    onReverseVideoProgressListener.onCompleted(b);
                }
            }
        });
    }

    public interface OnReverseVideoProgressListener {
        void onProgress(int progress);

        void onCompleted(boolean isSuccess);
    }


    public void setOnCurrentLayerChangeListener(OnCurrentLayerChangeListener onCurrentLayerChangeListener) {
        this.onCurrentLayerChangeListener = onCurrentLayerChangeListener;
    }

    public void setOnAddedLayerListener(OnAddedLayerListener onAddedLayerListener) {
        this.onAddedLayerListener = onAddedLayerListener;
    }

    public void setOnConnectVideoEventListener(OnConnectVideoEventListener onConnectVideoEventListener) {
        this.onConnectVideoEventListener = onConnectVideoEventListener;
    }

    public void setOnPassKeyFrameListener(ConnectLayer.OnPassKeyFrameListener onPassKeyFrameListener) {
        this.onPassKeyFrameListener = onPassKeyFrameListener;
    }

    public void setOnKeyFrameListener(ConnectLayer.OnKeyFrameListener onKeyFrameListener) {
        this.onKeyFrameListener = onKeyFrameListener;
    }

    /**
     * Does nothing when no clip is selected or the playhead is already on a keyframe; otherwise
     * adds one at the clip-relative time from calculateRelativeTime.
     */
    public void setKeyFrameManual(long absoluteTime) {
        if (getCurrentConnectLayer() == null || getCurrentConnectLayer().inKeyFrame)
            return;
        long relativeTime = calculateRelativeTime(absoluteTime);
        getCurrentConnectLayer().setKeyFrame(relativeTime);
    }

    /**
     * Adds or updates a keyframe only on a clip that already has keyframes, using the
     * clip-relative time.
     */
    public void setKeyFrameAuto(long absoluteTime) {
        if (getCurrentConnectLayer() == null || !getCurrentConnectLayer().hasKeyFrame)
            return;
        long relativeTime = calculateRelativeTime(absoluteTime);
        getCurrentConnectLayer().setKeyFrame(relativeTime);
    }

    /**
     * Asks the selected clip to evaluate its keyframed values at the clip-relative time; no result
     * is returned here.
     */
    public void setValueAtTimeUs(long absoluteTime) {
        if (getCurrentConnectLayer() == null || !getCurrentConnectLayer().hasKeyFrame)
            return;
        long relativeTime = calculateRelativeTime(absoluteTime);
        getCurrentConnectLayer().getValueAtTimeUs(relativeTime);
    }

    public void findKeyFrame(long absoluteTime) {
        if (getCurrentConnectLayer() == null || !getCurrentConnectLayer().hasKeyFrame)
            return;
        long relativeTime = calculateRelativeTime(absoluteTime);
        getCurrentConnectLayer().findKeyFrame(relativeTime);
    }

    /**
     * Requires keyframes on the selected clip and the playhead on one of them; position is passed
     * through to the clip unchanged.
     */
    public void removeKeyFrame(int position) {
        if (getCurrentConnectLayer() == null || !getCurrentConnectLayer().hasKeyFrame || !getCurrentConnectLayer().inKeyFrame)
            return;
        getCurrentConnectLayer().removeKeyFrame(position);
    }

    /**
     * Clears keyframes only on the given index and only if that clip has any; an index out of
     * range matches nothing.
     */
    public void removeVideoAllKeyFrame(int position) {
        for (int i = 0; i < connectLayers.size(); i++) {
            if (connectLayers.get(i).hasKeyFrame && i == position) {
                connectLayers.get(i).deleteAllKeyFrame();
            }
        }
    }

    /**
     * Clears keyframes on every clip, whether or not it has any.
     */
    public void removeAllKeyFrame() {
        for (int i = 0; i < connectLayers.size(); i++) {
            connectLayers.get(i).deleteAllKeyFrame();
        }
    }

    /**
     * Does nothing without a selection.
     */
    public void updateKeyFrame() {
        if (getCurrentConnectLayer() != null)
            getCurrentConnectLayer().updateKeyFrame();
    }

    //ratio
    public LSOSize scaleSizeToReferenceSize(LSOSize originalSize, LSOSize referenceSize) {
        // Sizes are cut to ints first. If the two ratios differ by no more than 0.01, the
        // reference size is used. Portrait sources take the reference height: 300x600 into 540x960
        // gives 300 * 960 / 600 = 480 wide and 960 high. Square sources take the smaller reference
        // side, and landscape sources take the reference width.
        int originalWidth = (int) originalSize.width;
        int originalHeight = (int) originalSize.height;

        int referenceWidth = (int) referenceSize.width;
        int referenceHeight = (int) referenceSize.height;


        float originalRatio = (float) originalWidth / (float) originalHeight;
        float referenceRatio = (float) referenceWidth / (float) referenceHeight;

        if (Math.abs(originalRatio - referenceRatio) <= 0.01f) {
            //fit
            originalWidth = referenceWidth;
            originalHeight = referenceHeight;
        } else {
            if (originalRatio < 1) {
                originalWidth = (int) (originalWidth * referenceHeight / (float) originalHeight);
                originalHeight = referenceHeight;
            } else if (originalRatio == 1) {
                if (referenceWidth > referenceHeight) {
                    originalWidth = referenceHeight;
                    originalHeight = referenceHeight;
                } else {
                    originalWidth = referenceWidth;
                    originalHeight = referenceWidth;
                }
            } else {
                originalHeight = (int) (originalHeight * referenceWidth / (float) originalWidth);
                originalWidth = referenceWidth;
            }
        }

        return new LSOSize(originalWidth, originalHeight);
    }

    //按给定宽度缩放, 高度同比缩放
    public LSOSize stickerScaleSize(LSOSize originalSize, int compWidth) {

        // The width becomes compWidth and the height follows the source's aspect ratio: 400x200
        // with compWidth 540 gives 540x270. A compWidth of zero or less leaves the height at 0.
        float targetWidth = compWidth;
        LSOSize targetSize = new LSOSize(targetWidth, 0.f);

        if (compWidth > 0) {
            float scale = 1.f * targetWidth / originalSize.width;
            targetSize.height = originalSize.height * scale;
        }

        return targetSize;
    }

    /**
     * Mutable width and height pair used by the scaling helpers. It is an inner class, so it needs
     * a CompositionManager instance to be created.
     */
    public class LSOSize {
        public float width;
        public float height;
        public float ratio;

        public LSOSize(float width, float height) {
            this.width = width;
            this.height = height;
            // Fixed at construction. Later changes to width or height, as pipScaleSize and
            // stickerScaleSize make, leave ratio at its first value, for example NaN for new
            // LSOSize(0, 0).
            ratio = this.width / this.height;
        }
    }
}
