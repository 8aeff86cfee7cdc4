/*
 * Binds the eight view fields of ShootSelectorResActivity that carry @BindView, using the ids
 * paired with those annotations. The one-argument constructor searches the activity's decor view,
 * and the two-argument form searches any given source view. findRequiredViewAsType fails when a
 * view is missing or has the wrong type, and its field-name string describes which field caused
 * it. unbind clears the target reference first and then nulls every bound field, so calling it a
 * second time throws IllegalStateException.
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

public class ShootSelectorResActivity_ViewBinding implements Unbinder {
    private ShootSelectorResActivity target;

    public ShootSelectorResActivity_ViewBinding(ShootSelectorResActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ShootSelectorResActivity_ViewBinding(ShootSelectorResActivity target, View source) {
        this.target = target;

        target.picResource = Utils.findRequiredViewAsType(source, R.id.shoot_selector_rv_pic, "field 'picResource'", RecyclerView.class);
        target.videoResource = Utils.findRequiredViewAsType(source, R.id.shoot_selector_rv_video, "field 'videoResource'", RecyclerView.class);
        target.selector = Utils.findRequiredViewAsType(source, R.id.shoot_selector_rv_material, "field 'selector'", RecyclerView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.shoot_selector_res_tab, "field 'tabLayout'", TabLayout.class);
        target.tipsTv = Utils.findRequiredViewAsType(source, R.id.shoot_selector_tv_selected_tips, "field 'tipsTv'", TextView.class);
        target.nextRl = Utils.findRequiredViewAsType(source, R.id.shoot_selector_ll_next, "field 'nextRl'", LinearLayout.class);
        target.nextTv = Utils.findRequiredViewAsType(source, R.id.shoot_selector_tv_next, "field 'nextTv'", TextView.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.shoot_selector_iv_finish, "field 'close'", ImageView.class);
    }

    @Override
    public void unbind() {
        ShootSelectorResActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.picResource = null;
        target.videoResource = null;
        target.selector = null;
        target.tabLayout = null;
        target.tipsTv = null;
        target.nextRl = null;
        target.nextTv = null;
        target.close = null;
    }
}
