/*
 * Lists background-music items in a RecyclerView with one extra footer row at the end, and keeps a
 * shared checked list in step with each row's checkbox. The checked list comes from the caller
 * through setData or setCheckedList and is changed in place, so the caller sees every addition and
 * removal. The optional listener hears about checkbox changes. Items with an id under 20 show a
 * built-in label, and the others get rename and delete controls. The footer opens the media picker
 * from the host activity, and setMediaEntityList turns picked media into items appended to the
 * list.
 */
package com.wn.livepusher.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.editvideo.VideoEditSelectorResActivity;
import com.wn.cutvideo.R;
import com.wn.cutvideo.WnApp;
import com.wn.livepusher.model.BgmItem;
import com.wn.utils.StatUtils;
import com.wn.utils.sys.SysUtil;

import java.util.ArrayList;
import java.util.List;

public class BgmLibAdapter extends RecyclerView.Adapter<BgmLibAdapter.BgmLibVH> {

    private List<BgmItem> mItemList;
    /**
     * Held by reference from the caller. onBindViewHolder calls contains on it for every item row,
     * so setData or setCheckedList must supply it before any item row binds.
     */
    private List<BgmItem> mCheckedList;
    private Activity mActivity;
    private OnBgmItemCheckChangeListener mOnBgmItemCheckChangeListener;
    /**
     * View type returned for the last position. Every other position gets the base adapter's
     * default type, 0.
     */
    private static final int FOOT_VIEW = 1;
    /**
     * Passed to the picker as max_count. The checkbox cap is this value plus 3, which is 9 checked
     * items.
     */
    private static final int DEFAULT_MAX_SELECT = 6;

    public BgmLibAdapter(Activity activity) {
        this.mActivity = activity;
        this.mItemList = new ArrayList<>();
    }

    public BgmLibAdapter(List<BgmItem> list, Activity activity) {
        this.mActivity = activity;
        if (mItemList == null) {
            this.mItemList = new ArrayList<>();
        }
        this.mItemList.addAll(list);
    }

    public void setOnBgmItemCheckChangeListener(OnBgmItemCheckChangeListener onBgmItemCheckChangeListener) {
        this.mOnBgmItemCheckChangeListener = onBgmItemCheckChangeListener;
    }

    public List<BgmItem> getData() {
        return this.mItemList;
    }

    /**
     * 设置数据源
     *
     * @param data        待展示列表数据
     * @param checkedData 已被选中的数据集
     */
    public void setData(List<BgmItem> data, List<BgmItem> checkedData) {
        // The checked list is kept by reference. The displayed list is cleared and refilled by
        // copying, so later changes to the passed data list do not show here.
        this.mCheckedList = checkedData;
        if (mItemList.size() > 0) {
            mItemList.clear();
        }
        mItemList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<BgmItem> data) {
        mItemList.addAll(data);
        notifyDataSetChanged();
    }

    public void removeData(BgmItem data) {
        mItemList.remove(data);
        notifyDataSetChanged();
    }

    public void setCheckedList(List<BgmItem> checkedList) {
        this.mCheckedList = checkedList;
        notifyDataSetChanged();
    }

    @Override
    public BgmLibVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View itemView;
        // The second parameter is the view type from getItemViewType, despite its name. FOOT_VIEW
        // gets the footer layout and every other type gets the item layout.
        if (position != FOOT_VIEW) {
            itemView = LayoutInflater.from(WnApp.getInstance()).inflate(R.layout.livepusher_audio_lib_item, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(WnApp.getInstance()).inflate(R.layout.livepusher_bgm_footer, viewGroup, false);
        }
        return new BgmLibVH(itemView, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Equivalent to position == mItemList.size(). With 3 items, positions 0 to 2 are items and
        // position 3 is the footer.
        if (position + 1 == (mItemList.size() + 1)) {
            return FOOT_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mItemList.size() + 1;
    }

    static class BgmLibVH extends RecyclerView.ViewHolder {
        TextView name;
        TextView tvInternalAudio;
        LinearLayout llCustomAudio;
        TextView tvRename;
        TextView tvDel;
        CheckBox checkBox;
        RelativeLayout rlFoot;

        /**
         * Only the views of the matching layout are looked up, and the other fields stay null. A
         * footer holder therefore has no item views to bind, and an item holder has no footer
         * view.
         */
        public BgmLibVH(View itemView, int viewType) {
            super(itemView);
            if (viewType == FOOT_VIEW) {
                rlFoot = itemView.findViewById(R.id.rl_add);
            } else {
                checkBox = itemView.findViewById(R.id.cb_item);
                name = itemView.findViewById(io.dcloud.base.R.id.tv_name);
                tvInternalAudio = itemView.findViewById(R.id.tv_iternal);
                llCustomAudio = itemView.findViewById(R.id.ll_customer_audio);
                tvRename = itemView.findViewById(R.id.tv_rename);
                tvDel = itemView.findViewById(R.id.tv_delete);
            }
        }
    }

    @Override
    public void onBindViewHolder(BgmLibVH holder, int position) {

        if (getItemViewType(position) != FOOT_VIEW) {
            BgmItem item = mItemList.get(position);
            holder.name.setText(item.getName());
            // Ids below 20 count as built-in tracks, so rename and delete are hidden for them.
            if (item.getId() < 20) { //内置音频，不可修改，删除
                holder.llCustomAudio.setVisibility(View.GONE);
                holder.tvInternalAudio.setVisibility(View.VISIBLE);
            } else {
                holder.llCustomAudio.setVisibility(View.VISIBLE);
                holder.tvInternalAudio.setVisibility(View.GONE);
                holder.tvDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is dropped from the shared checked list first, so the selection
                        // never keeps an item whose row is gone. removeData then deletes the row
                        // and refreshes.
                        if (mCheckedList.contains(item)) {
                            mCheckedList.remove(item);
                        }
                        removeData(item);
                    }
                });
                holder.tvRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog(item, holder.name);
                    }
                });
            }

            // The listener is replaced before setChecked below, so a recycled row never reports
            // its previous item. When setChecked fires this listener, the box already matches the
            // checked list and neither branch runs, so binding sends no callbacks.
            holder.checkBox.setOnCheckedChangeListener((compoundButton, isCheck) -> {
                if (isCheck && !mCheckedList.contains(item)) {
                    // The cap is DEFAULT_MAX_SELECT + 3 = 9. With 9 items checked, ticking a tenth
                    // unticks the box and shows a warning. That untick fires this listener with
                    // isCheck false, and because the item is not in the list, nothing else
                    // happens.
                    if (mCheckedList.size() == (DEFAULT_MAX_SELECT + 3)) {
                        holder.checkBox.setChecked(false);
                        Toast.makeText(mActivity, R.string.livepusher_add_bgm_warn, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mCheckedList.add(item);
                    if (mOnBgmItemCheckChangeListener != null) {
                        mOnBgmItemCheckChangeListener.onItemCheckChange(OnBgmItemCheckChangeListener.ACTION_ADD, item);
                    }
                } else if (!isCheck && mCheckedList.contains(item)) {
                    mCheckedList.remove(item);
                    if (mOnBgmItemCheckChangeListener != null) {
                        mOnBgmItemCheckChangeListener.onItemCheckChange(OnBgmItemCheckChangeListener.ACTION_REMOVE, item);
                    }
                }
            });

            // Restores the box from the shared list. A recycled holder still carries the checked
            // state of the row it showed before.
            if (mCheckedList.contains(item)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.rlFoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMusic();
                    StatUtils.upload("click_live_audio_list_add");
                }
            });
        }
    }

    private void selectMusic() {
        // The picker is started from the host activity with request code 1666, so its result goes
        // to that activity's onActivityResult, not to this adapter.
        Intent intent = new Intent(mActivity, VideoEditSelectorResActivity.class);
        intent.putExtra("max_count", DEFAULT_MAX_SELECT);
        intent.putExtra("result_code", 2003);
        intent.putExtra("preview_enable", false);
        mActivity.startActivityForResult(intent, 1666);
    }

    private void showEditDialog(BgmItem item, TextView tvName) {
        EditText editText = new EditText(mActivity);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(WnApp.getInstance().getResources().getString(R.string.livepusher_bgm_dialog_edit_text));
        builder.setView(editText);
        builder.setPositiveButton(WnApp.getInstance().getResources().getString(R.string.dialog_btn_confirm_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leading and trailing spaces are trimmed. An empty result shows a toast and
                // leaves the item's name as it was.
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(mActivity , R.string.livepusher_bgm_name_not_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The row's text and the item are both updated directly, so no notify call is
                // needed to show the new name.
                tvName.setText(name);
                item.setName(name);
                dialog.dismiss();
            }
        }).setNegativeButton(WnApp.getInstance().getResources().getString(R.string.dialog_btn_cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 将选择的媒体转换为bgm并追加到列表
     */
    public void setMediaEntityList(List<MediaEntityBean> list) {
        // A null or empty list adds nothing and causes no refresh.
        if (list != null && list.size() > 0) {
            List<BgmItem> bgmRetItems = new ArrayList<>();

            for (int j = 0; j < list.size(); j++) {
                MediaEntityBean entityBean = list.get(j);

                BgmItem item = new BgmItem();
                item.setPath(entityBean.path);
                item.setName(entityBean.path);
                // The loop index is the argument, so each item in one batch passes a different
                // value to SysUtil.getUniId. The name starts as the file path.
                item.setId(SysUtil.getUniId(j));

                bgmRetItems.add(item);
            }
            addData(bgmRetItems);
        }
    }

    public interface OnBgmItemCheckChangeListener {
        /**
         * Sent with the item to onItemCheckChange. ACTION_ADD follows a checkbox adding the item
         * to the checked list, and ACTION_REMOVE follows a checkbox removing it.
         */
        int ACTION_ADD = 1;
        int ACTION_REMOVE = -1;

        void onItemCheckChange(int action, BgmItem bgmItem);
    }
}
