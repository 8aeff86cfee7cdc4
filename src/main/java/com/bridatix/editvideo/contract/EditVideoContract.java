/*
 * Groups the interfaces of the editing screen. View is what a presenter calls: it supplies the
 * LSOEditPlayer and takes callbacks for layers on the time view, clip thumbnails, clipping,
 * transitions, keyframes, preview and the cache after export. Presenter and Model declare no
 * methods.
 */
package com.bridatix.editvideo.contract;

import com.bridatix.common.mvp.BaseView;
import com.bridatix.editvideo.manager.TotalLayer;
import com.bridatix.editvideo.util.VideoCacheConfiguration;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * 编辑界面的契约: the editing screen (View), its presenter and its model.
 */
public interface EditVideoContract {

    interface View extends BaseView {

        /**
         * The screen owns the player and hands it out through this method.
         */
        LSOEditPlayer getLSOEditPlayer();

        void onResetLayerTouchView();

        void onAddedLayerToTimeView(TotalLayer totalLayer, String type);

        void onDeleteAddedLayerInTimeView(TotalLayer totalLayer);

        void onAddPIPAndSetStartX(TotalLayer totalLayer);

        void onReplaceVideoThumbnails(int index);

        void onInsertVideoThumbnails(int index);

        void onReverseVideoThumbnails(int index);

        void onDeleteVideoThumbnails(int index);

        /**
         * Each entry of the array is an index of a video whose thumbnails are loaded.
         */
        void onAsyncLoadVideoThumbnailBitmaps(int[] newVideoIndex);

        void onThumbnailsViewClip(int clipClass, long clipStart, long clipEnd, boolean addToAll);

        void onThumbnailsViewSetTransition(int transitionClass, int clipClass, long duration);

        void onThumbnailsViewReverse(int position);

        void onStartPreview();

        void onCancelCheckStatus();

        void onCheckedAutoScroll(int index, int formerIndex, boolean animation);

        void onAddKeyFrame(int keyFrameCount, long keyTimeUs);

        void onDeleteKeyFrame(int keyFrameCount);

        void onDeleteAllKeyFrame();

        /**
         * Reports whether the play position is on a keyframe, along with the keyframe and clip
         * counts.
         */
        void onPassKeyFrame(boolean inKeyFrame, int keyFrameCount, int clipCount);

        void onExportSuccessSaveCache(VideoCacheConfiguration cacheConfiguration);
    }

    interface Presenter {
    }

    interface Model {
    }
}
