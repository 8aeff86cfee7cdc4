package com.wn.livepusher.base;

import android.os.Bundle;

import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.NotchAdapter;
import com.wn.chanf.mvp.BaseActivity;

/**
 * Base of the live screen: reads the intent (getIntentData) before the subclass builds its views,
 * holds the media picker's loader, and lets the subclass take over the immersive bars once its
 * views are attached.
 */
public class BaseGreenMattingLiveActivity extends BaseActivity {

    protected LocalMediaLoader localMediaLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before getIntentData, so subclasses can use it there.
        localMediaLoader = LocalMediaLoader.getInstance(this);
        // Runs before the rest of a subclass's onCreate after its super call.
        getIntentData();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach; customImmersive() only decides whether the status-bar mode below
        // is applied.
        NotchAdapter.initAdapter(this);
        if (!customImmersive()) {
            NotchAdapter.immersiveShowStatusBar(getWindow());
        }
    }

    /**
     * 获取Intent提交的数据
     */
    public void getIntentData() {
    }

    /**
     * 自定义沉浸式: true when the subclass has set the bars itself.
     */
    protected boolean customImmersive() {
        // By default this class sets the bars.
        return false;
    }
}
