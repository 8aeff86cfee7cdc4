/*
 * Shows a tabbed grid of stickers and loads the sticker lists off the main thread while a loading
 * indicator is set up. The constructor queues initData on a background executor, which posts
 * message 1103 back to the handler; the handler then fills the adapter with the festival list.
 * Selecting a tab swaps the adapter's list by tab position. Showing and dismissing the dialog hide
 * and restore the host activity's other views, so the host must be a CameraRecordActivity.
 */
package com.bridatix.shoot.dialog;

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
import com.bridatix.shoot.CameraRecordActivity;
import com.bridatix.shoot.R;
import com.bridatix.shoot.adapter.StickerAdapter;
import com.bridatix.shoot.util.ShootResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ShootStickerDialog extends BaseDialog {
    TabLayout titles;
    RecyclerView rv_content;
    ImageView iv_close;
    ImageView iv_confirm;
    public StickerAdapter mAdapterContent;

    /**
     * These start as empty lists, so switching tabs before loading ends shows nothing instead of
     * failing; initData replaces these references with the loaded lists.
     */
    List<StickerBean> festivalStickers = new ArrayList<>();
    List<StickerBean> birthdayStickers = new ArrayList<>();
    List<StickerBean> beautyStickers = new ArrayList<>();
    List<StickerBean> gifStickers = new ArrayList<>();

    private ShootResourceUtil shootResourceUtil;
    LoadingUtil loadingUtil;
    /**
     * The handler is created on the thread that constructs the dialog, so handleMessage runs on
     * that thread's looper and can touch the adapter and views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 贴纸数据加载完成
            if (msg.what == 1103) {
                loadingUtil.dismiss();
                mAdapterContent.setStickers(festivalStickers);
            }
        }
    };

    /**
     * Decides whether a fourth tab, at position 3, is added; the constructor sets it before
     * initView reads it.
     */
    boolean hasGif = true;

    public ShootStickerDialog(BaseActivity activity, boolean display_cancelBtn, int themeStyle, boolean hasGif) {
        super(activity, display_cancelBtn, themeStyle);
        this.hasGif = hasGif;
        if (null == shootResourceUtil)
            shootResourceUtil = ShootResourceUtil.getInstance(activity);
        loadingUtil = new LoadingUtil(activity);
        loadingUtil.setMessage(activity.getResources().getString(R.string.jianying_dialog_SpecialEffectsDialog_message_loading));

        // SERIAL_EXECUTOR runs tasks one after another, so this load waits behind any other task
        // queued there; the adapter is filled only once the message reaches the handler.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                initData();
                Message message = handler.obtainMessage();
                message.what = 1103;
                handler.sendMessage(message);

            }
        });
        titles = (TabLayout) findViewById(R.id.sticker_type_title);
        rv_content = (RecyclerView) findViewById(R.id.rv_content);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_confirm = (ImageView) findViewById(R.id.iv_confirm);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        initView();

        mAdapterContent = new StickerAdapter(getContext());
        rv_content.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_content.setAdapter(mAdapterContent);
    }

    private void initView() {
        // The order in which tabs are added fixes the position mapping below: festival 0, birthday
        // 1, beauty 2, gif 3.
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_StickerDialog_titles_festival)));
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_StickerDialog_titles_birthday)));
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_StickerDialog_titles_beauty)));
        if (hasGif){
            titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_StickerDialog_titles_gif)));
        }

        titles.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each position reads the list field that is current at the moment of selection,
                // so a tab picked before loading ends shows the initial empty list; reselecting a
                // tab does nothing.
                if (tab.getPosition() == 0) {
                    mAdapterContent.setStickers(festivalStickers);
                } else if (tab.getPosition() == 1) {
                    mAdapterContent.setStickers(birthdayStickers);
                } else if (tab.getPosition() == 2) {
                    mAdapterContent.setStickers(beautyStickers);
                } else if (tab.getPosition() == 3) {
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

    /**
     * Runs on the background executor and swaps in the lists from the shared resource utility; the
     * handler reads festivalStickers only after the message arrives.
     */
    private void initData() {
        festivalStickers = shootResourceUtil.getFestivalStickers();
        birthdayStickers = shootResourceUtil.getBirthdayStickers();
        beautyStickers = shootResourceUtil.getBeautyStickers();

    }

    @Override
    public void show() {
        // Calls the base show first, then casts the host activity to hide its other views; a host
        // of any other type would throw ClassCastException.
        super.show();
        if (null != mActivity)
            ((CameraRecordActivity) mActivity).hideAllView();
    }

    @Override
    public void dismiss() {
        // Mirrors show by restoring the host's views after dismissing; both the close and the
        // confirm button route here.
        super.dismiss();
        if (null != mActivity)
            ((CameraRecordActivity) mActivity).showAllView();
    }
}
