/*
 * Connects the video editing view to a CompositionManager that wraps the view's LSOEditPlayer.
 * attachView takes the player from the view, keeps its context and builds the manager. Most public
 * methods then forward to the manager behind a null guard: either inspectHasNull, which also
 * toasts on the view, or a silent check that returns -1 or null. initListener must run after
 * attachView, because it registers callbacks on the current manager that turn clip, layer and key
 * frame events into view updates. Long operations report progress through listeners that rewrite
 * the loading text, and saveVideoCache writes the recorded operations and metadata as JSON on
 * AsyncTask's serial executor.
 */
package com.bridatix.editvideo.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.bean.TextInfo;
import com.bridatix.common.mvp.BasePresenter;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.contract.EditVideoContract;
import com.bridatix.editvideo.manager.CompositionManager;
import com.bridatix.editvideo.manager.ConnectLayer;
import com.bridatix.editvideo.manager.RecordPlayerOperation;
import com.bridatix.editvideo.manager.TotalLayer;
import com.bridatix.editvideo.model.EditVideoModel;
import com.bridatix.editvideo.util.VideoCacheConfiguration;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORatioType;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.videoeditor.LSOEditPlayer;

import java.io.File;
import java.util.List;

/**
 * Until attachView receives a non-null player, the player, the context and the manager are all
 * null, so nearly every method checks the manager first and returns a sentinel (-1, null or
 * nothing) when it is missing.
 */
public class EditVideoPresenter extends BasePresenter<EditVideoContract.View> implements EditVideoContract.Presenter {

    /**
     * Taken from the player in attachView and used only to resolve localized progress strings, so
     * it stays null until a player is attached.
     */
    private Context mContext;
    /**
     * Comes from the view and is also used directly here: for the post-trim seek, the current time
     * when adding audio, and the default cache directory.
     */
    private LSOEditPlayer lsoEditPlayer;
    private EditVideoContract.Model model;
    /**
     * Receives almost every call in this presenter; it is rebuilt each time attachView finds a
     * player.
     */
    private CompositionManager compositionManager;

    /**
     * Returns the field without any guard, so callers get null before a player has been attached.
     */
    public CompositionManager getCompositionManager() {
        return compositionManager;
    }

    public EditVideoPresenter() {
        model = new EditVideoModel();
    }


    @Override
    public void attachView(EditVideoContract.View view) {
        // The base class stores the view first; isViewAttached then reports whether a usable view
        // actually arrived.
        super.attachView(view);
        if (isViewAttached()) {
            // If the view returns no player, the manager is not replaced, so it stays null on a
            // first attach and guarded methods keep returning early.
            lsoEditPlayer = mView.getLSOEditPlayer();
            if (lsoEditPlayer != null) {
                mContext = lsoEditPlayer.getContext();
                // A fresh manager is created on each attach, and listeners registered on an
                // earlier manager stay with that manager, so initListener has to be called again
                // afterwards.
                compositionManager = new CompositionManager(lsoEditPlayer, lsoEditPlayer.getContext());
            }
        } else {
            // Without a view, neither the player nor the manager is obtained, and the presenter
            // stays inert.
            Log.e(" BridaTixError ", "EditVideoPresenter.attachView()  view is null");
        }
    }


    /**
     * 判断一些对象是否为空，在对有些需要使用对象的成员时，先判断对象是否为空，可以避免APP的奔溃
     */
    public boolean inspectHasNull() {
        // Returns true when no manager exists, and callers treat that as "do nothing". The toast
        // is shown only while a view is attached, so a detached presenter fails silently.
        if (compositionManager == null) {
            if (isViewAttached()) {
                mView.onToast(" 当前无法进行操作 ", false);
            }
            return true;
        }
        return false;
    }


    /**
     * 更新视频信息
     */
    public void updateVideoInfo() {
        // The guarded delegation below is the pattern used by nearly every later method: bail out
        // on a missing manager, otherwise forward the arguments unchanged.
        if (inspectHasNull()) {
            return;
        }
        this.compositionManager.updateInfo();
    }

    public int findConnectLSOLayer(LSOLayer layer) {
        // Unlike inspectHasNull, this check shows no toast; -1 means either no manager or whatever
        // the manager returns for a layer it cannot find.
        if (compositionManager == null) {
            return -1;
        }
        return compositionManager.findConnectLSOLayer(layer);
    }

    public int findTotalLayerPosition(TotalLayer totalLayer) {
        // Returns -1 with a toast when there is no manager; otherwise the manager's position for
        // the given TotalLayer is passed through.
        if (inspectHasNull()) {
            return -1;
        }
        return compositionManager.findTotalLayerPosition(totalLayer);
    }

    /**
     * 获取当前的视频片段的 index
     */
    public int getCurrentVideoIndex() {
        // Gives -1 without a manager. The current-clip overloads of getCutStarTimeUs,
        // getCutEndTimeUs and getDuration pass this on, and their range checks turn -1 into a -1
        // result.
        return compositionManager != null ? compositionManager.getCurrentPosition() : -1;
    }

    /**
     * 设置当前的视频片段的 index
     */
    public void setCurrentVideoIndex(int currentVideoIndex) {
        // Without a manager the new index is dropped silently, with no toast.
        if (compositionManager != null) {
            compositionManager.setCurrentPosition(currentVideoIndex);
        }
    }

    /**
     * 获取当前有多少个视频片段
     */
    public int getConnectLayersSize() {
        // -1 separates "no manager" from an empty clip list, which returns 0.
        if (compositionManager == null) {
            return -1;
        }
        return compositionManager.getConnectLayers().size();
    }

    /**
     * 获取当前正在编辑的视频片段
     */
    public LSOLayer getCurrentLayer() {
        // Returns null silently when no manager exists; otherwise it returns the manager's layer
        // for the current clip.
        if (compositionManager == null) {
            return null;
        }
        return compositionManager.getCurrentLayer();
    }

    /**
     * 根据index获取对应的视频片段
     *
     * @param index index
     */
    public LSOLayer getLayerByIndex(int index) {
        if (compositionManager == null) {
            return null;
        }
        // Goes through the clip wrapper for the index and returns the concat video layer it holds.
        return getConnectLayerByIndex(index).getLsoConcatVideoLayer();
    }

    /**
     * 获取当前正在编辑的视频片段
     */
    public ConnectLayer getCurrentConnectLayer() {
        if (compositionManager == null) {
            return null;
        }
        // Returns the wrapper for the selected clip; setCutoffLayerDuration(long, long, long)
        // relies on this to pick the clip to trim.
        return compositionManager.getCurrentConnectLayer();
    }

    /**
     * 根据index获取对应的视频片段
     *
     * @param index index
     */
    public ConnectLayer getConnectLayerByIndex(int index) {
        if (compositionManager == null) {
            return null;
        }
        // The index goes to the manager unchecked; range checks exist only in the getters further
        // down that take an index.
        return compositionManager.getConnectLayer(index);
    }

    /**
     * 获取总时长
     */
    public long getTotalDurationUs() {
        // -1 signals a missing manager; a real value is the composition length in microseconds and
        // is also stored in the saved cache configuration.
        if (inspectHasNull()) {
            return -1;
        }
        return compositionManager.getTotalDurationUs();
    }

    /**
     * 获取所有视频的开始时间
     */
    public List<Integer> getAllVideoStartTime() {
        // Null without a manager, which callers must separate from an empty list.
        if (inspectHasNull()) {
            return null;
        }
        return compositionManager.getAllVideoStartTime();
    }

    /**
     * 勾选指定的视频片段
     */
    public void setCheckLayer(int layerIndex) {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.checkLayer(layerIndex);
    }

    /**
     * 移除将选中视频的转场
     */
    public void removeTransition(int transitionIndex) {
        if (inspectHasNull()) {
            return;
        }
        // The transition index is forwarded as given; this presenter does not check its range.
        compositionManager.removeTransition(transitionIndex);
    }

    /**
     * 修改转场时长
     */
    public void setChangeTransitionDuration(int index, long duration, boolean isUpdateEndTime) {
        if (inspectHasNull()) {
            return;
        }
        // Resolves the clip by index and changes its transition duration directly on the
        // ConnectLayer, passing isUpdateEndTime through unchanged.
        compositionManager.getConnectLayer(index).changeTransitionDuration(duration, isUpdateEndTime);
    }

    /**
     * 设置虚拟背景
     */
    public void setVirtualBackground(float radius, boolean isResume) {
        if (inspectHasNull()) {
            return;
        }
        // isResume is forwarded as is; the radius sets the strength of the virtual background for
        // the current setting.
        compositionManager.setVirtualBackground(radius, isResume);
    }

    /**
     * 设置颜色背景
     *
     * @param color    颜色值
     * @param isResume isResume
     */
    public void setColorBackground(int color, boolean isResume) {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.setColorBackground(color, isResume);
    }

    /**
     * 视频片段背景应用到全部
     */
    public void setVideoBackgroundApplyAll() {
        if (inspectHasNull()) {
            return;
        }
        // Copies the current clip's background setting to every clip inside the manager.
        compositionManager.setVideoBackgroundApplyAll();
    }

    /**
     * 设置图片背景
     *
     * @param path     图片路径
     * @param isResume isResume
     */
    public void setBitmapBackground(String path, boolean isResume) {
        if (inspectHasNull()) {
            return;
        }
        // The image path goes to the manager unchecked; isResume has the same meaning as in the
        // color and virtual variants.
        compositionManager.setBitmapBackground(path, isResume);
    }

    /**
     * 取消视频背景
     */
    public void cancelVideoBackground() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.cancelVideoBackground();
    }

    /**
     * 设置静音
     */
    public void setMute() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.setMute();
    }

    /**
     * 取消静音
     */
    public void cancelMute() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.cancelMute();
    }

    /**
     * 变速：设置某个视频的速度
     *
     * @param layerIndex 视频index
     * @param speed      速度
     */
    public void setVideoSpeed(int layerIndex, float speed) {
        if (inspectHasNull()) {
            return;
        }
        // The layer index and speed are forwarded without range checks; the overload below fills
        // in the selected clip's index.
        compositionManager.setVideoSpeed(layerIndex, speed);
    }

    /**
     * 变速：设置当前视频的速度
     *
     * @param duration 速度
     */
    public void setVideoSpeed(float duration) {
        // Despite the parameter name, the value is the speed factor, and it is applied to the
        // currently selected clip.
        setVideoSpeed(getCurrentVideoIndex(), duration);
    }

    /**
     * 解锁所有层的操作
     */
    public void unLockAllLayer() {
        if (inspectHasNull()) {
            return;
        }
        // Lock and unlock apply to all layers at once; this presenter keeps no lock state of its
        // own.
        compositionManager.unLockAllLayer();
    }

    /**
     * 锁定所有层的操作
     */
    public void lockAllLayer() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.lockAllLayer();
    }

    /**
     * 设置视频输出的尺寸、画幅
     */
    public void setVideoSizeRatio(LSORatioType ratio) {
        if (inspectHasNull()) {
            return;
        }
        // Changing the ratio completes asynchronously. The view's touch layer is reset and the
        // background reapplied only in onCreate, after the manager has rebuilt the canvas for the
        // new ratio.
        compositionManager.setVideoSizeRatio(ratio, new OnCreateListener() {
            @Override
            public void onCreate() {
                if (mView != null) {
                    mView.onResetLayerTouchView();
                }

                // resumeVideoBackground repeats the null guard, so a manager that disappeared
                // before the callback simply skips the background step.
                resumeVideoBackground();
            }
        });
    }

    /**
     * 重新设置视频背景
     */
    public void resumeVideoBackground() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.resumeVideoBackground();
    }

    /**
     * 根据当前时间 自动改变当前的视频
     *
     * @param currentPositionUs 当前时间
     */
    public void autoChangeCurrentPosition(long currentPositionUs) {
        if (inspectHasNull()) {
            return;
        }
        // Called with the playback position in microseconds; the manager uses it to pick the clip
        // that becomes current.
        compositionManager.autoChangeCurrentPosition(currentPositionUs);
    }

    /**
     * 获取当前有多少个具有转场属性的视频数量
     */
    public int getConnectLayerAnimationCount() {
        if (inspectHasNull()) {
            return -1;
        }
        // -1 means no manager; otherwise it is the manager's count of clips that carry a
        // transition.
        return compositionManager.getConnectLayerAnimationCount();
    }

    /**
     * 获取所有添加的Layer
     */
    public List<TotalLayer> getAddedLayers() {
        if (inspectHasNull()) {
            return null;
        }
        // Null without a manager; getAddedLayersByIndex depends on this to avoid touching the
        // list.
        return compositionManager.getAddedLayers();
    }

    /**
     * 根据index获取添加的Layer
     */
    public TotalLayer getAddedLayersByIndex(int index) {
        // getAddedLayers is evaluated twice, and each call re-runs the guard. The index itself is
        // not checked, so a value outside the list makes List.get throw IndexOutOfBoundsException.
        if (getAddedLayers() != null) {
            return getAddedLayers().get(index);
        }
        return null;
    }

    /**
     * 获取所有连接在一起的视频片段
     */
    public List<ConnectLayer> getConnectLayers() {
        if (inspectHasNull()) {
            return null;
        }
        return compositionManager.getConnectLayers();
    }

    /**
     * 连接视频片段
     *
     * @param mVideoEntities videoEntities
     * @throws Exception exception
     */
    public void connectLayer(List<MediaEntityBean> mVideoEntities) throws Exception {
        if (inspectHasNull()) {
            return;
        }
        final long startTimeMs = System.currentTimeMillis();
        // The listener is required by the manager, but this presenter reports neither progress nor
        // completion to the view for this operation.
        compositionManager.connectLayer(mVideoEntities, new CompositionManager.OnConnectVideoListener() {
            @Override
            public void onProgress(int progress, int currentSize, int max) {
            }

            @Override
            public void onComplete(List<LSOLayer> lsoLayers) {
                final long endTimeMs = System.currentTimeMillis();
            }
        });
    }

    /**
     * 删除当前的视频
     *
     * @return 返回删除的index
     */
    public int deleteConnectLayer() {
        // Deletes the selected clip and returns the manager's result; the view learns of the
        // removal through onDeleteVideo in setOnConnectVideoEventListener.
        return deleteConnectLayer(getCurrentVideoIndex());
    }

    /**
     * 根据index删除视频
     *
     * @param index 删除的 index
     * @return 返回删除的index
     */
    public int deleteConnectLayer(int index) {
        if (inspectHasNull()) {
            return -1;
        }
        // Returns -1 without a manager, otherwise whatever the manager reports for the deletion.
        return compositionManager.deleteConnectLayer(index);
    }

    /**
     * 视频倒序
     *
     * @param index     index
     * @param isReverse 是否需要倒序
     */
    public void reverseVideo(final int index, final boolean isReverse) {
        if (inspectHasNull()) {
            return;
        }
        // Progress is shown as a percentage in the loading text, for example 40 gives " 倒序中,40%".
        // On completion the loading dialog is hidden whatever isSuccess is, and thumbnails are
        // refreshed for the clip current at that moment, not the reversed index.
        compositionManager.reverseVideo(index, isReverse, new CompositionManager.OnReverseVideoProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (mView != null) {
                    mView.showLoading(" 倒序中," + progress + "%");
                }
            }

            @Override
            public void onCompleted(boolean isSuccess) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.onReverseVideoThumbnails(getCurrentVideoIndex());
                }
            }
        });
    }

    /**
     * 视频倒序 ( 只针对当前选中的视频 )
     *
     * @param isReverse 是否需要倒序
     */
    public void reverseVideo(final boolean isReverse) {
        // Shortcut that reverses, or restores, the clip selected at call time.
        reverseVideo(getCurrentVideoIndex(), isReverse);
    }

    /**
     * 替换视频
     */
    public void replaceVideoLayer(MediaEntityBean mediaEntity) throws Exception {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.replaceVideoLayer(mediaEntity, new CompositionManager.OnConnectVideoListener() {
            @Override
            public void onProgress(int progress, int currentSize, int max) {
                if (mView != null) {
                    // The loading text joins the localized replace label, the percent and a count;
                    // progress 40 with currentSize 1 and max 2 yields "<label> 40% (1/2)".
                    mView.showLoading(mContext.getResources().getString(R.string.jianying_VideoOperateActivity_to_replace) + " " + progress + "% (" + currentSize + "/" + max + ")");
                }
            }

            @Override
            public void onComplete(List<LSOLayer> lsoLayers) {
                // Completion only hides the loading dialog; thumbnails are refreshed through
                // onReplaceVideo from the clip event listener.
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    /**
     * @param layer    需要裁剪的视频片段
     * @param startUs  裁剪在视频上的 开始时间 微妙s
     * @param endUs    裁剪在视频上的 结束时间 微妙s
     * @param offsetUs 在画布上的偏移时间 微妙s
     */
    public void setCutoffLayerDuration(ConnectLayer layer, long startUs, long endUs, long offsetUs) {
        if (inspectHasNull()) {
            return;
        }
        if (layer != null) {
            // All three times are in microseconds: the start and end select the range kept from
            // the source video, and the offset places it on the canvas.
            compositionManager.cutoffLayerDuration(layer, startUs, endUs, offsetUs);
            // After every trim the player is moved to 1 µs into the timeline, which puts playback
            // back at the start of the composition.
            lsoEditPlayer.seekToTimeUs(1);
        }
    }

    /**
     * 裁剪当前选中的视频
     *
     * @param startUs  裁剪在视频上的 开始时间 微妙s
     * @param endUs    裁剪在视频上的 结束时间 微妙s
     * @param offsetUs 在画布上的开始偏移时间 微妙s
     */
    public void setCutoffLayerDuration(long startUs, long endUs, long offsetUs) {
        // Trims the selected clip; without a manager getCurrentConnectLayer returns null and the
        // overload does nothing.
        setCutoffLayerDuration(getCurrentConnectLayer(), startUs, endUs, offsetUs);
    }

    /**
     * 获取裁剪的开始时间 ( 当前选中的视频 )
     */
    public long getCutStarTimeUs() {
        // Delegates to the indexed overload, which guards against a missing manager or an index
        // out of range and returns -1 in those cases.
        return getCutStarTimeUs(getCurrentVideoIndex());
    }

    /**
     * 获取裁剪的开始时间 ( 指定的视频 )
     */
    public long getCutStarTimeUs(int index) {
        if (inspectHasNull()) {
            return -1;
        }
        // Valid indexes run from 0 to size - 1; with three clips, index 3 or -1 returns -1 instead
        // of reaching getConnectLayerByIndex.
        if (index >= 0 && index < compositionManager.getConnectLayers().size()) {
            return getConnectLayerByIndex(index).getCutStarTimeUs();
        }
        return -1;
    }

    /**
     * 获取裁剪的结束时间 ( 当前选中的视频 )
     */
    public long getCutEndTimeUs() {
        // This delegates to the guarded indexed overload, like getCutStarTimeUs().
        return getCutEndTimeUs(getCurrentVideoIndex());
    }

    /**
     * 获取裁剪的结束时间 ( 指定的视频 )
     */
    public long getCutEndTimeUs(int index) {
        if (inspectHasNull()) {
            return -1;
        }
        // Uses the same range check as getCutStarTimeUs(int), so -1 here covers both a missing
        // manager and a bad index.
        if (index >= 0 && index < compositionManager.getConnectLayers().size()) {
            return getConnectLayerByIndex(index).getCutEndTimeUs();
        }
        return -1;
    }

    /**
     * 获取视频的时长 ( 指定的视频 )
     */
    public long getDuration(int index) {
        if (inspectHasNull()) {
            return -1;
        }
        // The guard above ensures a manager exists, so getConnectLayersSize here is the real clip
        // count and not its -1 sentinel.
        if (index >= 0 && index < getConnectLayersSize()) {
            return compositionManager.getConnectLayer(index).getDuration();
        }
        return -1;
    }

    /**
     * 获取视频的时长 ( 当前选中的视频 )
     */
    public long getDuration() {
        // Returns the selected clip's duration, or -1 when nothing valid is selected.
        return getDuration(getCurrentVideoIndex());
    }

    /**
     * 根据LSOLayer查找对应的 TotalLayer
     *
     * @param layer layer
     * @return 寻找到对应的则返回
     */
    public TotalLayer findAddedLSOLayer(LSOLayer layer) {
        if (inspectHasNull()) {
            return null;
        }
        // Null either without a manager or when the manager finds no added layer that wraps the
        // given LSOLayer.
        return compositionManager.findAddedLSOLayer(layer);
    }

    /**
     * 根据LSOLayer查找对应的 TotalLayer的index
     *
     * @param layer layer
     * @return 寻找到对应的则返回
     */
    public int findAddedLSOLayerPosition(LSOLayer layer) {
        if (inspectHasNull()) {
            return -1;
        }
        // The position matches getAddedLayers, so it can be used with getAddedLayersByIndex.
        return compositionManager.findAddedLSOLayerPosition(layer);
    }

    /**
     * 删除添加的 layer
     *
     * @param layer 添加的 layer
     */
    public void deleteAddedLayer(TotalLayer layer) {
        if (inspectHasNull()) {
            return;
        }
        // Removing an added layer is reported back through onDeleteAddedLayer, which clears it
        // from the time view.
        compositionManager.deleteAddedLayer(layer);
    }

    /**
     * 删除添加的 layer
     *
     * @param layer 添加的 layer
     */
    public void deleteAddedLayer(LSOLayer layer) {
        if (inspectHasNull()) {
            return;
        }
        // Same as the TotalLayer overload, but the manager first has to find the wrapper for the
        // raw LSOLayer.
        compositionManager.deleteAddedLayer(layer);
    }

    /**
     * 设置添加的 layer 的时长
     *
     * @param layer       要进行操作的 layer
     * @param videoStart  裁剪在视频上的 开始时间 微妙s
     * @param videoEnd    裁剪在视频上的 结束时间 微妙s
     * @param outputStart 在画布上的偏移开始时间 微妙s
     * @param duration    裁剪时长 微妙s
     * @param isCut       是否是裁剪后的 true 是  false 否
     */
    public void setAddedLayerDuration(TotalLayer layer, long videoStart, long videoEnd, long outputStart, long duration, boolean isCut) {
        if (inspectHasNull()) {
            return;
        }
        // All times are microseconds and are forwarded unchanged; isCut tells the manager whether
        // the values describe a trimmed range.
        compositionManager.setDuration(layer, videoStart, videoEnd, outputStart, duration, isCut);
    }

    /**
     * 设置添加视频片段的起始时间 ( 在画布上的偏移时间 ) 微妙s
     *
     * @param totalLayer 添加的视频对象
     */
    public void setAddedLayerStartTimeOfComp(TotalLayer totalLayer, long offsetStartTime) {
        if (inspectHasNull()) {
            return;
        }
        // Only moves the layer's start on the canvas; its trimmed range is left unchanged.
        compositionManager.setOffsetStartTime(totalLayer, offsetStartTime);
    }

    /**
     * 添加画中画视频 ( 异步添加 )
     *
     * @param videoPath   视频路径
     * @param offsetStart 在画布上的偏移开始时间 微妙s
     */
    public void addVideoLayerAsync(String videoPath, long offsetStart) throws Exception {
        if (inspectHasNull()) {
            return;
        }
        // Picture-in-picture loading is asynchronous. The progress text has no percent sign, so 40
        // with 1/2 gives "<label>40(1/2)". On completion the first returned layer is placed on the
        // time view as "pip", so the list must not be empty.
        compositionManager.addVideoLayerAsync(videoPath, offsetStart, new CompositionManager.OnAddedLayerAsyncListener() {
            @Override
            public void onProgress(int progress, int currentSize, int max) {
                if (mView != null) {
                    mView.showLoading(mContext.getResources().getString(R.string.jianying_VideoOperateActivity_tips_addProgress) + progress + "(" + currentSize + "/" + max + ")");
                }
            }

            @Override
            public void onAddComplete(List<TotalLayer> totalLayers) {
                if (mView != null) {
                    mView.hideLoading();
                    mView.onAddedLayerToTimeView(totalLayers.get(0), "pip");
                }
            }
        });
    }

    /**
     * 添加音频  ( 默认从当前时间开始添加 )
     *
     * @param audioPath 音频路径
     * @param musicTag  音频名称
     * @return 返回添加的音频
     */
    public TotalLayer addAudioLayer(String audioPath, String musicTag) {
        // The audio defaults to the player's current position. Without a manager or an attached
        // player, this returns null.
        if (inspectHasNull() || lsoEditPlayer == null) {
            return null;
        }
        // The start is the player's current position in microseconds, so the audio begins where
        // the playhead sits.
        return addAudioLayer(audioPath, lsoEditPlayer.getCurrentTimeUs(), musicTag);
    }

    /**
     * 添加音频
     *
     * @param audioPath 音频路径
     * @param startUs   开始时间
     * @param musicTag  音频名称
     * @return 返回添加的音频
     */
    public TotalLayer addAudioLayer(String audioPath, long startUs, String musicTag) {
        if (inspectHasNull()) {
            return null;
        }
        // Returns the new TotalLayer, or null when no manager exists.
        return compositionManager.addAudioLayer(audioPath, startUs, musicTag);
    }

    /**
     * 添加文字
     *
     * @param bitmap       bitmap
     * @param textInfo     textInfo
     * @param isUpdateView 是否刷新View
     * @return 返回添加的Layer
     */
    public TotalLayer addTextLayer(Bitmap bitmap, TextInfo textInfo, boolean isUpdateView) {
        if (inspectHasNull()) {
            return null;
        }
        return compositionManager.addTextLayer(bitmap, textInfo, true);
    }

    /**
     * 添加文字
     *
     * @param bitmap       bitmap
     * @param startUs      startUs
     * @param durationUs   durationUs
     * @param textInfo     textInfo
     * @param isUpdateView 是否刷新View
     * @return 返回添加的Layer
     */
    public TotalLayer addTextLayer(Bitmap bitmap, long startUs, long durationUs, TextInfo textInfo, boolean isUpdateView) {
        if (inspectHasNull()) {
            return null;
        }
        // startUs and durationUs are microseconds and set where the text appears and how long it
        // stays.
        return compositionManager.addTextLayer(bitmap, startUs, durationUs, textInfo, true);
    }

    /**
     * 添加贴图
     *
     * @param type         类型
     * @param videoPath    video Path
     * @param canvasConfig canvasConfig
     * @return 返回操作Layer
     */
    public TotalLayer addBitmapLayer(int type, String videoPath, String canvasConfig) {
        if (inspectHasNull()) {
            return null;
        }
        // The type code and canvas configuration string are passed through unchanged to the
        // manager.
        return compositionManager.addBitmapLayer(type, videoPath, canvasConfig);
    }

    /**
     * 添加贴图 ( 初始化数据 )
     *
     * @param path         视频路径
     * @param offsetUs     在画布上的偏移时间 微妙s
     * @param duration     持续时间 微妙s
     * @param canvasConfig canvasConfig
     */
    public TotalLayer addBitmapLayer(String path, long offsetUs, long duration, String canvasConfig, String currentVideoSize) {
        if (inspectHasNull()) {
            return null;
        }
        // This overload takes an explicit offset and duration in microseconds and the size string
        // of the current video.
        return compositionManager.addBitmapLayer(path, offsetUs, duration, canvasConfig, currentVideoSize);
    }

    /**
     * 添加贴图
     *
     * @param videoPath    video Path
     * @param canvasConfig canvasConfig
     * @return 返回操作 Layer
     */
    public TotalLayer addBitmapLayer(String videoPath, String canvasConfig, String currentVideoSize) {
        if (inspectHasNull()) {
            return null;
        }
        // Like the overload above, but the manager picks the timing and only the path,
        // configuration and size are given.
        return compositionManager.addBitmapLayer(videoPath, canvasConfig, currentVideoSize);
    }

    /**
     * 添加GIF
     *
     * @param videoPath    video Path
     * @param canvasConfig canvasConfig
     * @return 返回操作 Layer
     */
    public TotalLayer addGifLayer(String videoPath, String canvasConfig, String currentVideoSize) {
        // Unlike the other add methods, this guard shows no toast.
        if (compositionManager == null) {
            return null;
        }
        return compositionManager.addGIFLayer(videoPath, canvasConfig, currentVideoSize);
    }

    /**
     * 添加LanSongMvEffect 预览
     *
     * @param path            path
     * @param currentPICRatio currentPICRatio
     * @param duration        duration
     */
    public void addLSOMvEffectPreview(String path, String currentPICRatio, long duration) {
        if (inspectHasNull()) {
            return;
        }
        // Preview is a two-step flow: this call loads the effect, and then addLSOMvEffectComplete
        // keeps it or cancelLSOMvEffect drops it.
        compositionManager.addLSOMvEffectPreview(path, currentPICRatio, duration, new CompositionManager.OnAddedMvLayerProgressListener() {
            @Override
            public void onProgress(int progress, int currentSize, int max) {
                // mContext is checked too because it resolves the progress label; without it no
                // loading text is shown.
                if (mView != null && mContext != null) {
                    mView.showLoading(mContext.getResources().getString(R.string.jianying_VideoOperateActivity_tips_addProgress) + progress + "(" + currentSize + "/" + max + ")");
                }
            }

            @Override
            public void onComplete(List<LSOLayer> lsoLayers) {
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    /**
     * 添加LanSongEffect 预览
     *
     * @param path      path
     * @param withAudio withAudio
     */
    public int addLSOEffectPreview(String path, boolean withAudio) {
        if (inspectHasNull()) {
            return -1;
        }
        // Returns -1 without a manager, otherwise the manager's result for the preview; it is
        // paired with addLSOEffectComplete or cancelLSOEffect.
        return compositionManager.addLSOEffectPreview(path, withAudio);
    }

    /**
     * 添加LanSongMvEffect 完成  ( 保存当前效果 )
     */
    public void addLSOMvEffectComplete() {
        if (inspectHasNull()) {
            return;
        }
        // Makes the previewed MV effect permanent; call it only after addLSOMvEffectPreview.
        compositionManager.addLSOMvEffectComplete();
    }

    /**
     * 添加LanSongEffect 完成  ( 保存当前效果 )
     */
    public void addLSOEffectComplete() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.addLSOEffectComplete();
    }

    /**
     * 取消添加LanSongMvEffect 效果
     */
    public void cancelLSOMvEffect() {
        if (inspectHasNull()) {
            return;
        }
        // Discards the MV effect that is still in preview.
        compositionManager.cancelLSOMvEffect();
    }

    /**
     * 取消添加LanSongEffect 效果
     */
    public void cancelLSOEffect() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.cancelLSOEffect();
    }

    /**
     * 添加关键帧
     */
    public void setKeyFrameManual(long valueTime) {
        if (inspectHasNull()) {
            return;
        }
        // The time is a position chosen by the user; the result reaches the view through
        // OnKeyFrameAdd.
        compositionManager.setKeyFrameManual(valueTime);
    }

    /**
     * 添加自动生成关键帧
     */
    public void setKeyFrameAuto(long valueTime) {
        if (inspectHasNull()) {
            return;
        }
        // Same as setKeyFrameManual, but marks the key frame as generated automatically.
        compositionManager.setKeyFrameAuto(valueTime);
    }

    public void setValueAtTimeUs(long valueTimeUs) {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.setValueAtTimeUs(valueTimeUs);
    }

    public void findKeyFrame(long valueTime) {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.findKeyFrame(valueTime);
    }

    public void removeKeyFrame(int index) {
        if (inspectHasNull()) {
            return;
        }
        // Removing a single key frame is reported through OnKeyFrameDelete with its key frame
        // index.
        compositionManager.removeKeyFrame(index);
    }

    public void removeVideoAllKeyFrame(int index) {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.removeVideoAllKeyFrame(index);
    }

    public void removeAllKeyFrame() {
        if (inspectHasNull()) {
            return;
        }
        // Also called after every clip add, delete, replace or insert, because the clip list
        // changed.
        compositionManager.removeAllKeyFrame();
    }

    /**
     * 初始化一些监听
     */
    public void initListener() {
        // Each setter returns early without a manager, so calling this before attachView registers
        // nothing. Each listener is bound to the manager that exists now.
        setOnCurrentLayerChangeListener();
        setOnAddedLayerListener();
        setOnConnectVideoEventListener();
        setOnKeyFrameListener();
        setOnPassKeyFrameListener();
    }

    /**
     * 选定的视频片段发生改变的监听
     */
    private void setOnCurrentLayerChangeListener() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.setOnCurrentLayerChangeListener(new CompositionManager.OnCurrentLayerChangeListener() {
            @Override
            public void onCurrentLayerChange(int lastPosition, int currentPosition, boolean isScrollTime) {
                if (mView != null) {
                    // The old check status is cleared before the view scrolls from lastPosition to
                    // currentPosition, so the two highlights never overlap.
                    mView.onCancelCheckStatus();
                    mView.onCheckedAutoScroll(lastPosition, currentPosition, isScrollTime);
                }
            }
        });
    }

    /**
     * 关键帧变化的监听
     */
    private void setOnKeyFrameListener() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.setOnKeyFrameListener(new ConnectLayer.OnKeyFrameListener() {
            @Override
            public void OnKeyFrameAdd(int index, int keyFrameIndex, long timeUs) {
                if (mView != null) {
                    // Only the key frame index and time reach the view; the clip index from the
                    // callback is dropped.
                    mView.onAddKeyFrame(keyFrameIndex, timeUs);
                }
            }

            @Override
            public void OnKeyFrameDelete(int index, int keyFrameIndex, long timeUs) {
                if (mView != null) {
                    // The view removes the marker at keyFrameIndex; the time is not needed for
                    // that.
                    mView.onDeleteKeyFrame(keyFrameIndex);
                }
            }

            @Override
            public void OnKeyFrameDeleteAll() {
                if (mView != null) {
                    mView.onDeleteAllKeyFrame();
                }
            }
        });
    }

    /**
     * 设置是否通过帧的监听
     */
    private void setOnPassKeyFrameListener() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.setOnPassKeyFrameListener(new ConnectLayer.OnPassKeyFrameListener() {
            @Override
            public void OnPassKeyFrame(boolean isPass, int index, int keyFrameIndex) {
                if (mView != null) {
                    // All three values are passed through, and the view decides how to mark a key
                    // frame the playhead has passed.
                    mView.onPassKeyFrame(isPass, index, keyFrameIndex);
                }
            }
        });
    }

    /**
     * 视频片段增删改的监听
     */
    private void setOnConnectVideoEventListener() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.setOnConnectVideoEventListener(new CompositionManager.OnConnectVideoEventListener() {
            @Override
            public void onAddVideo(int[] status) {
                // The status array is passed as is so the view can load thumbnails for the new
                // clips.
                if (mView != null) {
                    mView.onAsyncLoadVideoThumbnailBitmaps(status);
                }

                // Every structural change to the clip list ends with removeAllKeyFrame, so key
                // frames never outlive the clip layout they were set on.
                removeAllKeyFrame();
            }

            @Override
            public void onDeleteVideo(int index) {
                if (mView != null) {
                    mView.onDeleteVideoThumbnails(index);
                }

                removeAllKeyFrame();
            }

            @Override
            public void onReplaceVideo(int index) {
                if (mView != null) {
                    mView.onReplaceVideoThumbnails(index);
                }

                removeAllKeyFrame();
            }

            @Override
            public void onInsertVideo(int index) {
                if (mView != null) {
                    mView.onInsertVideoThumbnails(index);
                }

                removeAllKeyFrame();
            }
        });
    }

    /**
     * 添加 layer 的监听
     */
    private void setOnAddedLayerListener() {
        if (inspectHasNull()) {
            return;
        }
        compositionManager.setOnAddedLayerListener(new CompositionManager.OnAddedLayerListener() {
            @Override
            public void onAddLayer(TotalLayer totalLayer, String type) {
                if (mView != null) {
                    // type is the label of the added layer, for example "pip" for
                    // picture-in-picture, and the view uses it to place the layer on the timeline.
                    mView.onAddedLayerToTimeView(totalLayer, type);
                }
            }

            @Override
            public void onDeleteAddedLayer(TotalLayer totalLayer) {
                if (mView != null) {
                    mView.onDeleteAddedLayerInTimeView(totalLayer);
                }
            }
        });
    }

    /**
     * 加载本地缓存
     *
     * @param player player
     */
    public void loadVideoCache(RecordPlayerOperation player) {
        // The manager's loadingVideoCache flag is set before loading starts, so a second call
        // during a load is ignored; this presenter never clears the flag.
        if (compositionManager != null && player != null && !compositionManager.loadingVideoCache) {
            compositionManager.loadingVideoCache = true;
            compositionManager.loadVideoCache(player, new CompositionManager.OnLoadVideoCacheListener() {
                @Override
                public void onSetTransition(int index, int transitionType, long durationUs) {
                    if (mView != null) {
                        // Cached operations are replayed onto the thumbnail timeline one by one:
                        // transitions, cuts, picture-in-picture layers and reversals, each with
                        // its clip index.
                        mView.onThumbnailsViewSetTransition(index, transitionType, durationUs);
                    }
                }

                @Override
                public void onCutoffVideo(int index, long startTime, long endTime) {
                    if (mView != null) {
                        // false is always passed as the last argument for cuts restored from the
                        // cache.
                        mView.onThumbnailsViewClip(index, startTime, endTime, false);
                    }
                }

                @Override
                public void onAddedPIP(TotalLayer totalLayer) {
                    if (mView != null) {
                        mView.onAddPIPAndSetStartX(totalLayer);
                    }
                }

                @Override
                public void onVideoReverse(int index) {
                    if (mView != null) {
                        mView.onThumbnailsViewReverse(index);
                    }
                }

                @Override
                public void onLoadCacheEnd() {
                    // The loading dialog, presumably opened by the caller, is hidden only once the
                    // whole cache has been replayed.
                    if (mView != null) {
                        mView.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * 保存本地缓存
     *
     * @param cacheConfiguration cacheConfiguration
     */
    public void saveVideoCache(final VideoCacheConfiguration cacheConfiguration, Bitmap bitmap) {
        // Saves run one after another on the serial executor, off the calling thread; the view
        // callback at the end runs on that background thread as well.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the task, so an empty composition at the moment the task
                // runs writes no files and sends no callback.
                if (compositionManager == null || compositionManager.getConnectLayers().size() == 0) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                String currentTimeStr = TimeUtil.formatCurrentTime(currentTime);
                String jsonName;
                String filePath;
                String customName;
                if (cacheConfiguration != null) {
                    // When updating an existing cache, its directory is cleared first and then
                    // refilled, keeping the old custom name and location.
                    FileUtil.deleteDir(cacheConfiguration.getJsonFileDir(), false);
                    customName = cacheConfiguration.getCustomName();
                    filePath = cacheConfiguration.getJsonFileDir();
                    jsonName = currentTimeStr + ".json";
                } else {
                    // A new cache gets a folder named by the formatted timestamp under the player
                    // context's cache path, and that timestamp also serves as its name.
                    customName = currentTimeStr;
                    filePath = FileUtil.getVideoCachePath(lsoEditPlayer.getContext()) + "/" + customName;
                    jsonName = currentTimeStr + ".json";
                }
                // The JSON holds every recorded operation and is what loadVideoCache later
                // replays; the thumbnail is saved into the same folder under the timestamp name.
                File jsonFile = FileUtil.saveJson(filePath, jsonName, compositionManager.recordAllOperation());
                String thumbnailPath = FileUtil.saveBitmapToDir(bitmap, filePath, currentTimeStr);
                VideoCacheConfiguration configuration = new VideoCacheConfiguration();
                configuration.setJsonPath(jsonFile.getAbsolutePath());
                configuration.setJsonFileDir(filePath);
                configuration.setVideoDuration(compositionManager.getTotalDurationUs());
                configuration.setCustomName(customName);
                configuration.setThumbnailPath(thumbnailPath);
                configuration.setUpdateTime(TimeUtil.formatTime(currentTime));

                // The metadata is written as configuration.json next to the operations file, and
                // only when serialization gives a non-empty string.
                String jsonConfiguration = JSON.toJSONString(configuration);
                if (!"".equalsIgnoreCase(jsonConfiguration)) {
                    FileUtil.writeFile(filePath + "/configuration.json", jsonConfiguration);
                }
                // The view gets the new configuration only if it is still attached when the
                // background task finishes.
                if (isViewAttached()) {
                    mView.onExportSuccessSaveCache(configuration);
                }
            }
        });
    }
}
