/*
 * Library screen for background music. It fills two views through BgmLibViewImpl: the user's own
 * list passed in the intent, and the library list read from SPUtils or, when nothing is saved,
 * from the bundled default_bgm_data.json. The view calls applySave to store both lists, including
 * the key that BgmDialogFragment reads, and bye then returns result 200 so the dialog reloads.
 * Local audio picked on another screen comes back through onActivityResult and is handed to the
 * view.
 */
package com.wn.livepusher;

import android.content.Intent;
import android.os.Bundle;

import com.bridatix.common.util.LocalMediaLoader;
import com.taobao.weex.utils.WXJsonUtils;
import com.wn.chanf.mvp.BaseActivity;
import com.wn.cutvideo.R;
import com.wn.cutvideo.WnApp;
import com.wn.livepusher.model.BgmItem;
import com.wn.livepusher.view.BgmLibViewImpl;
import com.wn.utils.db.SPUtils;
import com.wn.utils.file.WnFileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 背景音乐库
 */
public class BgmLibActivity extends BaseActivity implements Contract.BgmLibPresenter {

    private Contract.BgmLibView mView;
    /**
     * Set by applySave and never reset, so any save during this visit makes bye report 200.
     */
    private boolean mChangedSet ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_effect_libs);
        mView = new BgmLibViewImpl(this,this);
        //我的音乐数据
        ArrayList<BgmItem> myBgmItemList = getIntent().getParcelableArrayListExtra("key_bgm_data");
        // With a missing or empty extra, the "my music" grid is not set up at all.
        if (myBgmItemList!=null && myBgmItemList.size()>0) {
            mView.setupDyGridView(myBgmItemList);
        }
        //音乐库数据
        BgmItem[] bgmItems = SPUtils.get("key_live_pusher_bgm_data_list",new BgmItem[]{});
        if (bgmItems==null || bgmItems.length ==0){
            String jsonString = WnFileUtil.readAssetsFile("default_bgm_data.json");
            List<BgmItem> itemList = WXJsonUtils.getList(jsonString,BgmItem.class);
            mView.setupBgmListView(itemList);
        }else {
            mView.setupBgmListView(Arrays.asList(bgmItems));
        }

    }

    @Override
    public void bye() {
        if (mChangedSet){
            setResult(200);
        }
        super.bye();
    }

    /**
     * 应用修改，保存数据
     * @param myBgmItemList 我的音乐数据
     * @param selfBgmItemList 音乐库数据
     */
    @Override
    public void applySave(List<BgmItem> myBgmItemList, List<BgmItem> selfBgmItemList) {
        mChangedSet = true;
        // BgmDialogFragment.loadMyBgmData reads this key.
        SPUtils.put("key_live_pusher_bgm_data_my",myBgmItemList);
        SPUtils.put("key_live_pusher_bgm_data_list",selfBgmItemList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 本地音频多选页面的请求码与结果码
        if (requestCode == 1666 && resultCode == 2003){
            LocalMediaLoader localMediaLoader = LocalMediaLoader.getInstance(WnApp.getInstance());
            mView.setMediaEntityBeanList(localMediaLoader.getSelects());
            localMediaLoader.cancelSelected();
        }
    }
}
