/*
 * Presents eleven aspect-ratio choices as RatioView tiles that act as a single-choice group, and
 * reports the picked ratio to a registered listener. Each tile's click handler ignores taps on a
 * tile that is already checked. Otherwise it clears all tiles through cancelCheck, checks itself
 * and, if a listener is set, passes it the tile's width, height and LSORatioType. Because show
 * clears every check, no tile appears selected when the dialog opens, and the back button
 * dismisses without notifying anyone.
 */
package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bridatix.common.base.BaseDialog;
import com.bridatix.common.view.RatioView;
import com.bridatix.editvideo.R;
import com.lansosdk.box.LSORatioType;

public class VideoSizeRatioDialog extends BaseDialog {
    /**
     * Back button; dismissing here sends no ratio to the listener.
     */
    ImageView back;
    /**
     * Tile for keeping the source ratio; it is drawn with a 3:4 shape but reports -1 by -1 to the
     * listener.
     */
    RatioView original;
    RatioView size9_16;
    RatioView size16_9;
    RatioView size1_1;
    RatioView size4_3;
    RatioView size2_1;
    RatioView size3_4;
    RatioView size235_1;
    RatioView size185_1;
    RatioView size4_5;
    RatioView size6_7;
    /**
     * Null until setOnCheckVideoRatioListener is called; each handler checks for null, so picks
     * made before registration only change which tile is checked.
     */
    private OnCheckVideoRatioListener onCheckVideoRatioListener;
    public VideoSizeRatioDialog(Activity activity, boolean isTouchAble, int resLayout) {
        super(activity, isTouchAble, resLayout);
        // Must run after the super constructor, since every tile is found with findViewById.
        initView();
        back = findViewById(R.id.video_size_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Binds every tile, gives it its ratio, label and optional icon pair, and attaches a click
     * handler. The eleven handlers repeat one pattern and differ only in the tile and the values
     * they report.
     */
    private void initView() {
        original = findViewById(R.id.video_size_original);
        size9_16 = findViewById(R.id.video_size_9_16);
        size16_9 = findViewById(R.id.video_size_16_9);
        size1_1 = findViewById(R.id.video_size_1_1);
        size4_3 = findViewById(R.id.video_size_4_3);
        size2_1 = findViewById(R.id.video_size_2_1);
        size3_4 = findViewById(R.id.video_size_3_4);
        size235_1 = findViewById(R.id.video_size_2_35_1);
        size185_1 = findViewById(R.id.video_size_1_85_1);
        size4_5 = findViewById(R.id.video_size_4_5);
        size6_7 = findViewById(R.id.video_size_6_7);
        //宽高比例设置部分
        //原始比例：
        original.setRatioAndContent( 3,4,mActivity.getResources().getString(R.string.original));
        // No icon bitmaps are given to this tile, as with 1:1, 4:3, 3:4, 1.85:1, 4:5 and 6:7.
        original.setIcon(null,null);
        original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard turns a repeat tap on the checked tile into a no-op, so the listener
                // fires only when the selection changes.
                if(!original.isCheck()){
                    // Clearing before checking keeps at most one tile checked; swapping these two
                    // lines would make cancelCheck uncheck this tile straight away.
                    cancelCheck();
                    original.setCheck(true);
                    if(onCheckVideoRatioListener != null){
                        // The original ratio sends no dimensions: width and height are -1, and
                        // only RATIO_ORIGINAL identifies the choice.
                        onCheckVideoRatioListener.onCheckRatio(-1, -1, LSORatioType.RATIO_ORIGINAL);
                    }
                }
            }
        });
        size9_16.setRatioAndContent( 9,16,"9:16");
        // The first bitmap is decoded from the _check drawable and the second from the plain one.
        // 16:9, 2:1 and 2.35:1 share the icon1 pair, while only this tile uses icon2, and each
        // call decodes fresh bitmaps.
        size9_16.setIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_ratio_icon2_check),
                BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_ratio_icon2));
        size9_16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size9_16.isCheck()){
                    cancelCheck();
                    size9_16.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(9, 16, LSORatioType.RATIO_9_16);
                    }
                }
            }
        });
        size16_9.setRatioAndContent( 16,9,"16:9");
        size16_9.setIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_ratio_icon1_check),
                BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_ratio_icon1));
        size16_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size16_9.isCheck()){
                    cancelCheck();
                    size16_9.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        // Values are width first: 16 by 9 gives a width-to-height quotient of
                        // about 1.78.
                        onCheckVideoRatioListener.onCheckRatio(16, 9, LSORatioType.RATIO_16_9);
                    }
                }
            }
        });
        size1_1.setRatioAndContent( 1,1,"1:1");
        size1_1.setIcon(null,null);
        size1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size1_1.isCheck()){
                    cancelCheck();
                    size1_1.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(1, 1, LSORatioType.RATIO_1_1);
                    }
                }
            }
        });
        size4_3.setRatioAndContent( 4,3,"4:3");
        size4_3.setIcon(null,null);
        size4_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size4_3.isCheck()){
                    cancelCheck();
                    size4_3.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(4, 3, LSORatioType.RATIO_4_3);
                    }
                }
            }
        });
        size2_1.setRatioAndContent( 2,1,"2:1");
        size2_1.setIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_ratio_icon1_check),
                BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_ratio_icon1));
        size2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size2_1.isCheck()){
                    cancelCheck();
                    size2_1.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(2, 1, LSORatioType.RATIO_2_1);
                    }
                }
            }
        });
        size3_4.setRatioAndContent( 3,4,"3:4");
        size3_4.setIcon(null,null);
        size3_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size3_4.isCheck()){
                    cancelCheck();
                    size3_4.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(3, 4, LSORatioType.RATIO_3_4);
                    }
                }
            }
        });
        // Fractional ratios are passed as floats: 2.35 by 1 gives a quotient of about 2.35, and
        // the float parameters of onCheckRatio keep the fraction instead of truncating it to 2.
        size235_1.setRatioAndContent( 2.35f,1f,"2.35:1");
        size235_1.setIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_ratio_icon1_check),
                BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_ratio_icon1));
        size235_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size235_1.isCheck()) {
                    cancelCheck();
                    size235_1.setCheck(true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(2.35f, 1, LSORatioType.RATIO_235_1);
                    }
                }
            }
        });
        size185_1.setRatioAndContent( 1.85f,1,"1.85:1");
        size185_1.setIcon(null,null);
        size185_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size185_1.isCheck()){
                    cancelCheck();
                    size185_1.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(1.85f, 1, LSORatioType.RATIO_185_1);
                    }
                }
            }
        });
        size4_5.setRatioAndContent( 4,5,"4:5");
        size4_5.setIcon(null,null);
        size4_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size4_5.isCheck()){
                    cancelCheck();
                    size4_5.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(4, 5, LSORatioType.RATIO_4_5);
                    }
                }
            }
        });
        size6_7.setRatioAndContent(6,7,"6:7");
        size6_7.setIcon(null,null);
        size6_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!size6_7.isCheck()){
                    cancelCheck();
                    size6_7.setCheck( true);
                    if(onCheckVideoRatioListener != null){
                        onCheckVideoRatioListener.onCheckRatio(6, 7, LSORatioType.RATIO_6_7);
                    }
                }
            }
        });

    }
    /**
     * Unchecks every tile that is currently checked; the isCheck tests only skip setCheck on tiles
     * that are already clear. The order differs from initView, but that has no effect because each
     * tile is handled on its own.
     */
    private void cancelCheck(){
        if(original.isCheck()) {
            original.setCheck(false);
        }
        if(size9_16.isCheck()) {
            size9_16.setCheck( false);
        }
        if(size16_9.isCheck()) {
            size16_9.setCheck( false);
        }
        if(size1_1.isCheck()) {
            size1_1.setCheck( false);
        }
        if(size4_3.isCheck()) {
            size4_3.setCheck( false);
        }
        if(size2_1.isCheck()) {
            size2_1.setCheck( false);
        }
        if(size235_1.isCheck()) {
            size235_1.setCheck( false);
        }
        if(size3_4.isCheck()) {
            size3_4.setCheck( false);
        }
        if(size185_1.isCheck()) {
            size185_1.setCheck( false);
        }
        if(size4_5.isCheck()) {
            size4_5.setCheck( false);
        }
        if(size6_7.isCheck()) {
            size6_7.setCheck( false);
        }
    }

    @Override
    public void show() {
        // Clearing after super.show means every opening starts with no tile checked. Picking the
        // same ratio as last time therefore still passes the guard and notifies the listener
        // again.
        super.show();
        cancelCheck();
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnCheckVideoRatioListener(OnCheckVideoRatioListener onCheckVideoRatioListener) {
        this.onCheckVideoRatioListener = onCheckVideoRatioListener;
    }

    public interface OnCheckVideoRatioListener {
        /**
         * width and height are the tile's proportions, not pixel sizes: 4 and 5 for 4:5, 2.35 and
         * 1 for 2.35:1, or -1 and -1 for the original ratio.
         */
        void onCheckRatio(float width, float height, LSORatioType ratioType);
    }
}
