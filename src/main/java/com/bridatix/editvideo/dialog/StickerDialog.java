/*
 * Builds a sticker picker dialog with festival, birthday and beauty tabs, plus a gif tab when
 * hasGif is true. The constructor queues initData on AsyncTask's serial executor to fetch the
 * sticker lists from VideoEditResourceUtil, then posts message 1103 so the handler can dismiss the
 * loading indicator and show the festival stickers. The views are looked up and initView adds the
 * tabs before the adapter is created. Any tab click that comes later hands the adapter whichever
 * list the matching field currently points to. Close and confirm only dismiss.
 */
package com.bridatix.editvideo.dialog;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.base.BaseDialog;
import com.bridatix.common.bean.StickerBean;
import com.bridatix.common.util.LoadingUtil;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.adapter.StickerAdapter;
import com.bridatix.editvideo.util.VideoEditResourceUtil;

import java.util.ArrayList;
import java.util.List;

/*
贴图资源选择dialog
 */
public class StickerDialog extends BaseDialog {

    public StickerAdapter mAdapterContent;
    /**
     * These start as empty lists. initData replaces the references outright instead of filling
     * them, so a tab selected before loading finishes shows an empty grid.
     */
    List<StickerBean> festivalStickers = new ArrayList<>();
    List<StickerBean> birthdayStickers = new ArrayList<>();
    List<StickerBean> beautyStickers = new ArrayList<>();
    List<StickerBean> gifStickers = new ArrayList<>();

    TabLayout titles;

    public StickerDialog(BaseActivity activity, boolean isFullscreen, int gravity,boolean hasGif) {
        super(activity, isFullscreen, gravity);

        // The hasGif field initializer runs before this constructor body, so this assignment is
        // the value initData and initView see.
        this.hasGif=hasGif;

        //加载资源工具类
        if (videoEditResourceUtil == null) {
            videoEditResourceUtil = VideoEditResourceUtil.getInstance(activity);
        }
        //实列化进度条
        loadingUtil=new LoadingUtil(activity);
        loadingUtil.setMessage(activity.getResources().getString(R.string.jianying_dialog_SpecialEffectsDialog_message_loading));
        //初始化数据
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                initData();
                Message msg = handler.obtainMessage();
                msg.what = 1103;
                handler.sendMessage(msg);
            }
        });

        titles = findViewById(R.id.sticker_type_title);
        rv_content = findViewById(R.id.rv_content);
        iv_close = findViewById(R.id.iv_close);
        iv_confirm = findViewById(R.id.iv_confirm);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // initView only adds tabs and a listener that reads mAdapterContent when a click happens,
        // so the adapter may be created after it.
        initView();
        //初始化RecyclerView
        mAdapterContent = new StickerAdapter(getContext());
        rv_content.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_content.setAdapter(mAdapterContent);
    }

    private void initView() {
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_StickerDialog_titles_festival)));
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_StickerDialog_titles_birthday)));
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_StickerDialog_titles_beauty)));
        // The gif tab exists only with hasGif, so position 3 can be selected only in that case.
        if(hasGif){
            titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_StickerDialog_titles_gif)));
        }
        titles.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    mAdapterContent.setStickers(festivalStickers);
                } else if (tab.getPosition() == 1) {
                    mAdapterContent.setStickers(birthdayStickers);
                } else if (tab.getPosition() == 2) {
                    mAdapterContent.setStickers(beautyStickers);
                }else if (tab.getPosition() == 3) {
                    mAdapterContent.setStickers(gifStickers);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    RecyclerView rv_content;
    ImageView iv_close, iv_confirm;
    private VideoEditResourceUtil videoEditResourceUtil;
    LoadingUtil loadingUtil;
    /**
     * With no Looper argument, this Handler is bound to the thread that built the dialog. It shows
     * the festival list first once the data is in.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1103) {
                loadingUtil.dismiss();
                mAdapterContent.setStickers(festivalStickers);
            }
        }
    };

    private void initData(){
        festivalStickers=videoEditResourceUtil.getFestivalStickers();
        birthdayStickers=videoEditResourceUtil.getBirthdayStickers();
        beautyStickers=videoEditResourceUtil.getBeautyStickers();
        // Without hasGif, gifStickers stays the initial empty list.
        if(hasGif){
            gifStickers=videoEditResourceUtil.getGifSticker();
        }
    }
    boolean hasGif=true;

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
