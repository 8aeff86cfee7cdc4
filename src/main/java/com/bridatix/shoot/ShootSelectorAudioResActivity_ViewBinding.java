/*
 * Connects every annotated view field of ShootSelectorAudioResActivity to its view in the layout,
 * and disconnects them again on unbind. The constructor looks up each id under a root view, by
 * default the window's decor view, and writes the typed view straight into the activity's
 * package-visible field. unbind nulls the same twelve fields.
 */
package com.bridatix.shoot;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class ShootSelectorAudioResActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, which marks the binding as cleared.
     */
    private ShootSelectorAudioResActivity target;

    public ShootSelectorAudioResActivity_ViewBinding(ShootSelectorAudioResActivity target) {
        // Uses the decor view as root, so the activity's content view must already be set before
        // this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public ShootSelectorAudioResActivity_ViewBinding(ShootSelectorAudioResActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent or the view is not of the given class;
        // the quoted field name is used in that error message.
        target.audioResource = Utils.findRequiredViewAsType(source, R.id.shoot_selector_rv_audio, "field 'audioResource'", RecyclerView.class);
        target.audioTv = Utils.findRequiredViewAsType(source, R.id.shoot_selector_tv_audio, "field 'audioTv'", TextView.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.shoot_selector_audio_iv_finish, "field 'close'", ImageView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.shoot_selector_music_tab, "field 'tabLayout'", TabLayout.class);
        target.selectorMusicLl = Utils.findRequiredViewAsType(source, R.id.shoot_load_music_ll, "field 'selectorMusicLl'", LinearLayout.class);
        target.extractMusicLl = Utils.findRequiredViewAsType(source, R.id.shoot_selector_extract_music_ll, "field 'extractMusicLl'", LinearLayout.class);
        target.loadMusicLl = Utils.findRequiredViewAsType(source, R.id.shoot_selector_local_music_ll, "field 'loadMusicLl'", LinearLayout.class);
        target.extractMusicImg = Utils.findRequiredViewAsType(source, R.id.shoot_selector_extract_music_img, "field 'extractMusicImg'", ImageView.class);
        target.loadMusicImg = Utils.findRequiredViewAsType(source, R.id.shoot_selector_local_music_img, "field 'loadMusicImg'", ImageView.class);
        target.extractMusicTv = Utils.findRequiredViewAsType(source, R.id.shoot_selector_extract_music_tv, "field 'extractMusicTv'", TextView.class);
        target.loadMusicTv = Utils.findRequiredViewAsType(source, R.id.shoot_selector_local_music_tv, "field 'loadMusicTv'", TextView.class);
        target.extractMusicBtnTv = Utils.findRequiredViewAsType(source, R.id.shoot_extract_music_btn_tv, "field 'extractMusicBtnTv'", TextView.class);
    }

    @Override
    public void unbind() {
        ShootSelectorAudioResActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling each field drops the activity's references to its views.
        target.audioResource = null;
        target.audioTv = null;
        target.close = null;
        target.tabLayout = null;
        target.selectorMusicLl = null;
        target.extractMusicLl = null;
        target.loadMusicLl = null;
        target.extractMusicImg = null;
        target.loadMusicImg = null;
        target.extractMusicTv = null;
        target.loadMusicTv = null;
        target.extractMusicBtnTv = null;
    }
}
