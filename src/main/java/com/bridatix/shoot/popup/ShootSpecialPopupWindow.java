/*
 * Shows selectable resources in a five-column grid, switched by foreground, foreground video,
 * background, background video and group tabs, with a row of seven category buttons used for
 * background videos. prepare must run first: it obtains the shared ShootResourceUtil, fetches
 * category 19's videos over HTTP, parses them with Gson into bg_mvs and posts message 1103.
 * afterCompletionExecute then builds the adapter, hides the loader and reports success; a category
 * tap repeats the fetch with its own id and posts 1104. Tab clicks and setOnSpecialSelectListener
 * use the adapter and resource holder, so they rely on that first load having completed.
 */
package com.bridatix.shoot.popup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.SpecailBean;
import com.bridatix.common.util.LoadingUtil;
import com.bridatix.shoot.R;
import com.bridatix.shoot.adapter.ShootSpecialAdapter;
import com.bridatix.shoot.bean.WnVideoInfo;
import com.bridatix.shoot.util.ShootResourceUtil;
import com.bridatix.shoot.util.TCHttpURLClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShootSpecialPopupWindow extends BasePopupWindow {
    private View contentView;
    private RecyclerView specialList;
    private TextView foreground;
    private TextView foregroundMv;
    private TextView background;
    private TextView backgroundMv;
    private TextView groupMv;

    /**
     * Category buttons; the click handlers map them, in order mC1 to mC7, to category ids 19, 15,
     * 16, 17, 18, 20 and 10.
     */
    private TextView mC1;
    private TextView mC2;
    private TextView mC3;
    private TextView mC4;
    private TextView mC5;
    private TextView mC6;
    private TextView mC7;

    /**
     * Null until prepare runs; it holds the lists each tab shows and the selection marks the
     * cancel methods clear.
     */
    private ShootResourceUtil shootResourceUtil;
    /**
     * Replaced with a new instance on each completed load, so it is null before the first one.
     */
    private ShootSpecialAdapter shootSpecialAdapter;
    private OnCategorySelectListener mOnSpecialSelectListener;
    /**
     * 0, 1 or 2 as set by setOnlyShoot; with 2, the first load shows backgrounds instead of
     * background videos.
     */
    private int shootType = 0;
    /**
     * Container of the category buttons, visible only while the background-video tab is active.
     */
    private View svCategory;

    public interface OnCategorySelectListener {
        public void onSelect(int category);
    }

    public ShootSpecialPopupWindow(View contentView, int width, int height, Activity act) {
        super(contentView, width, height, act);
        this.contentView = contentView;
        initView(contentView);
        // initView runs before the loader exists, which works because the loader is only used
        // later from click and network callbacks.
        loadingUtil = new LoadingUtil(act);
    }

    public void setOnCategorySelectListener(ShootSpecialPopupWindow.OnCategorySelectListener listener) {
        mOnSpecialSelectListener = listener;
    }


    /**
     * Hides the tabs that do not apply to the shoot mode: 0 hides the background, background video
     * and group tabs; 1 shows only foreground video and background video; 2 hides the foreground,
     * foreground video and group tabs and highlights background without changing the list. Any
     * other value is only stored.
     */
    public void setOnlyShoot(int shootType) {
        this.shootType = shootType;
        if (shootType == 0) {
            background.setVisibility(View.GONE);
            backgroundMv.setVisibility(View.GONE);
            groupMv.setVisibility(View.GONE);
        } else if (shootType == 1) {
            background.setVisibility(View.GONE);
            backgroundMv.setVisibility(View.VISIBLE);
            foreground.setVisibility(View.GONE);
            foregroundMv.setVisibility(View.VISIBLE);
            groupMv.setVisibility(View.GONE);
        } else if (shootType == 2) {
            foreground.setVisibility(View.GONE);
            foregroundMv.setVisibility(View.GONE);
            groupMv.setVisibility(View.GONE);
            // Resets all five tabs first so background is the only one drawn as selected.
            clearSelected();
            background.setAlpha(0.7f);
            background.setTextColor(activity.getResources().getColor(R.color.red2));
        }
    }

    /**
     * A null listener is ignored; shootSpecialAdapter must exist here, so call this after a load
     * has completed.
     */
    public void setOnSpecialSelectListener(ShootSpecialAdapter.OnSpecialSelectListener onSpecialSelectListener) {
        if (onSpecialSelectListener != null) {
            shootSpecialAdapter.setOnSpecialSelectListener(onSpecialSelectListener);
        }
    }

    /**
     * Notified by afterCompletionExecute on success and by prepare's request on failure; set only
     * through prepare.
     */
    ShootSpecialPopupWindow.OnResourceLoadListener onResourceLoadListener;

    /**
     * Runs on the handler after a message, 1103 after the first load or 1104 after a category's.
     * Each run builds a fresh adapter, so listeners set on the old one are lost and must be set
     * again.
     */
    @Override
    public void afterCompletionExecute(Message msg) {
        super.afterCompletionExecute(msg);
        shootSpecialAdapter = new ShootSpecialAdapter(activity);
        // With shootType 2 the first load (1103) shows the background list; a category load
        // (1104), or any other shoot type, shows bg_mvs, which the request had just replaced.
        if (shootType == 2 && msg.what == 1103) {
            shootSpecialAdapter.setSpecails(shootResourceUtil.getBgs());
        } else {
            shootSpecialAdapter.setSpecails(shootResourceUtil.getBg_mvs());
        }

        // A new five-column grid manager is set with the new adapter on each completion.
        specialList.setLayoutManager(new GridLayoutManager(activity, 5));
        specialList.setAdapter(shootSpecialAdapter);

        // Dismissed for both messages, although only selectCategory shows the loader.
        loadingUtil.dismiss();

        // Fires after category loads too, not only after prepare's first load.
        if (onResourceLoadListener != null) {
            onResourceLoadListener.onSuccess();
        }
    }

    /**
     * Finds the tab views and category buttons and wires their clicks; each tab click dims every
     * tab, highlights itself and swaps the adapter's list for the matching ShootResourceUtil list
     * without a network call.
     */
    private void initView(View contentView) {
        svCategory = contentView.findViewById(R.id.sv_category);
        foreground = (TextView) contentView.findViewById(R.id.foreground_tv);
        foregroundMv = (TextView) contentView.findViewById(R.id.foreground_mv_tv);
        background = (TextView) contentView.findViewById(R.id.background_tv);
        backgroundMv = (TextView) contentView.findViewById(R.id.background_mv_tv);
        groupMv = (TextView) contentView.findViewById(R.id.group_mv_tv);
        specialList = (RecyclerView) contentView.findViewById(R.id.special_list);

        foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
                foreground.setTextColor(activity.getResources().getColor(R.color.red2));
                foreground.setAlpha(1f);
                svCategory.setVisibility(View.INVISIBLE);
                // Needs prepare and the first load done: shootResourceUtil and shootSpecialAdapter
                // are both null before then.
                shootSpecialAdapter.setSpecails(shootResourceUtil.getFgs());
            }
        });
        foregroundMv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
                foregroundMv.setTextColor(activity.getResources().getColor(R.color.red2));
                foregroundMv.setAlpha(1f);
                // The category row belongs only to background videos, so it is hidden on every
                // other tab and shown again for backgroundMv.
                svCategory.setVisibility(View.INVISIBLE);
                shootSpecialAdapter.setSpecails(shootResourceUtil.getFg_mvs());
            }
        });
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
                background.setTextColor(activity.getResources().getColor(R.color.red2));
                background.setAlpha(1f);
                svCategory.setVisibility(View.INVISIBLE);
                shootSpecialAdapter.setSpecails(shootResourceUtil.getBgs());
            }
        });
        backgroundMv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
                backgroundMv.setTextColor(activity.getResources().getColor(R.color.red2));
                backgroundMv.setAlpha(1f);
                // Showing the row does not reload; bg_mvs holds whichever category was fetched
                // last.
                svCategory.setVisibility(View.VISIBLE);
                shootSpecialAdapter.setSpecails(shootResourceUtil.getBg_mvs());
            }
        });
        groupMv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
                groupMv.setTextColor(activity.getResources().getColor(R.color.red2));
                groupMv.setAlpha(1f);
                svCategory.setVisibility(View.INVISIBLE);
                shootSpecialAdapter.setSpecails(shootResourceUtil.getGroups());
            }
        });

        mC1 = contentView.findViewById(R.id.tv_c1);
        mC2 = contentView.findViewById(R.id.tv_c2);
        mC3 = contentView.findViewById(R.id.tv_c3);
        mC4 = contentView.findViewById(R.id.tv_c4);
        mC5 = contentView.findViewById(R.id.tv_c5);
        mC6 = contentView.findViewById(R.id.tv_c6);
        mC7 = contentView.findViewById(R.id.tv_c7);

        // Each button first resets all seven to dimmed white, then highlights itself and loads its
        // category id.
        mC1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCategorySelected();
                mC1.setTextColor(activity.getResources().getColor(R.color.red2));
                mC1.setAlpha(1f);

                selectCategory(19);
            }
        });
        mC2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCategorySelected();
                mC2.setTextColor(activity.getResources().getColor(R.color.red2));
                mC2.setAlpha(1f);

                selectCategory(15);
            }
        });
        mC3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCategorySelected();
                mC3.setTextColor(activity.getResources().getColor(R.color.red2));
                mC3.setAlpha(1f);

                selectCategory(16);
            }
        });
        mC4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCategorySelected();
                mC4.setTextColor(activity.getResources().getColor(R.color.red2));
                mC4.setAlpha(1f);

                selectCategory(17);
            }
        });
        mC5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCategorySelected();
                mC5.setTextColor(activity.getResources().getColor(R.color.red2));
                mC5.setAlpha(1f);

                selectCategory(18);
            }
        });
        mC6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCategorySelected();
                mC6.setTextColor(activity.getResources().getColor(R.color.red2));
                mC6.setAlpha(1f);

                selectCategory(20);
            }
        });
        mC7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCategorySelected();
                mC7.setTextColor(activity.getResources().getColor(R.color.red2));
                mC7.setAlpha(1f);

                selectCategory(10);
            }
        });
    }

    /**
     * Created in the constructor after initView, so it exists before any click can reach
     * selectCategory.
     */
    LoadingUtil loadingUtil;

    /**
     * Does nothing, not even the request, unless an OnCategorySelectListener is set. Otherwise it
     * shows the loader, requests the first page of the category's videos, and on success stores
     * them as bg_mvs and posts 1104; on a parse or network failure it only hides the loader and
     * leaves bg_mvs unchanged. For example, tapping mC7 requests categoryId=10.
     */
    private void selectCategory(int categoryId) {
        if (mOnSpecialSelectListener != null) {
            if (loadingUtil != null) {
                loadingUtil.setMessage("加载中...");
                loadingUtil.show();
            }
            String url = "https://api.shoot.example/v1/dj/zs/videos?pageIdx=1&categoryId=" + categoryId;
            TCHttpURLClient.getInstance().get(url, new TCHttpURLClient.OnHttpCallback() {
                @Override
                public void onSuccess(String data) {
                    try {

                        JSONObject jsonObject = new JSONObject(data);
                        // Expects an object with data.videos as an array; a missing key throws
                        // JSONException and ends in the catch.
                        JSONArray array = jsonObject.getJSONObject("data")
                                .getJSONArray("videos");
                        Type type = new TypeToken<ArrayList<WnVideoInfo>>() {
                        }.getType();
                        // The JSONArray is turned back into text so Gson can map each element to a
                        // WnVideoInfo.
                        ArrayList<WnVideoInfo> videoInfoList = new Gson().fromJson(array.toString(), type);
                        shootResourceUtil.setBg_mvs(videoInfoList);

                        Message message = handler.obtainMessage();
                        message.what = 1104;
                        // Short delay before the 1104 message rebuilds the adapter, with the
                        // category's videos, on the handler thread.
                        handler.sendMessageDelayed(message, 10);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingUtil.dismiss();
                    }
                }

                @Override
                public void onError() {
                    loadingUtil.dismiss();
                }
            });


            // Runs right after the request is handed to TCHttpURLClient, not from its callback.
            mOnSpecialSelectListener.onSelect(categoryId);
        }
    }

    /**
     * Puts all seven category buttons back to the unselected look, white at 0.7 alpha, before one
     * is highlighted.
     */
    private void clearCategorySelected() {
        mC1.setAlpha(0.7f);
        mC2.setAlpha(0.7f);
        mC3.setAlpha(0.7f);
        mC4.setAlpha(0.7f);
        mC5.setAlpha(0.7f);
        mC6.setAlpha(0.7f);
        mC7.setAlpha(0.7f);

        mC1.setTextColor(Color.WHITE);
        mC2.setTextColor(Color.WHITE);
        mC3.setTextColor(Color.WHITE);
        mC4.setTextColor(Color.WHITE);
        mC5.setTextColor(Color.WHITE);
        mC6.setTextColor(Color.WHITE);
        mC7.setTextColor(Color.WHITE);
    }

    /**
     * Same reset for the five tabs; setOnlyShoot and every tab click call it before marking one
     * tab.
     */
    private void clearSelected() {
        groupMv.setAlpha(0.7f);
        groupMv.setTextColor(Color.WHITE);
        backgroundMv.setAlpha(0.7f);
        backgroundMv.setTextColor(Color.WHITE);
        foreground.setAlpha(0.7f);
        foreground.setTextColor(Color.WHITE);
        foregroundMv.setAlpha(0.7f);
        foregroundMv.setTextColor(Color.WHITE);
        background.setAlpha(0.7f);
        background.setTextColor(Color.WHITE);
    }

    /**
     * Marks the bean selected and, for type 1 or 2, also the element at index in the foreground or
     * foreground-video list, so index must be valid there. Other types mark only the bean. Earlier
     * marks are not cleared, and the grid is redrawn if an adapter exists.
     */
    public void selected(SpecailBean specailBean, int index) {
        specailBean.selected = true;
        if (specailBean.type == 1) {
            ((SpecailBean) shootResourceUtil.getFgs().get(index)).selected = true;
        } else if (specailBean.type == 2) {
            ((SpecailBean) shootResourceUtil.getFg_mvs().get(index)).selected = true;
        }


        if (shootSpecialAdapter != null) {
            shootSpecialAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each cancel method does nothing before prepare; after it, the marks are cleared in
     * ShootResourceUtil and the grid is redrawn if the adapter exists.
     */
    public void cancelBgSelected() {
        if (shootResourceUtil != null) {
            shootResourceUtil.cancelBgSelected();
            if (shootSpecialAdapter != null) {
                shootSpecialAdapter.notifyDataSetChanged();
            }
        }
    }

    public void cancelFgSelected() {
        if (shootResourceUtil != null) {
            shootResourceUtil.cancelFgSelected();
            if (shootSpecialAdapter != null) {
                shootSpecialAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears background and foreground marks as well as group marks, so its effect matches
     * cancelAllSelected.
     */
    public void cancelGroupSelected() {
        if (shootResourceUtil != null) {
            shootResourceUtil.cancelBgSelected();
            shootResourceUtil.cancelFgSelected();
            shootResourceUtil.cancelGroupSelected();
            if (shootSpecialAdapter != null) {
                shootSpecialAdapter.notifyDataSetChanged();
            }
        }
    }

    public void cancelAllSelected() {
        if (shootResourceUtil != null) {
            shootResourceUtil.cancelFgSelected();
            shootResourceUtil.cancelBgSelected();
            shootResourceUtil.cancelGroupSelected();
            if (shootSpecialAdapter != null) {
                shootSpecialAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns -1 before prepare, otherwise ShootResourceUtil's answer.
     */
    public int findGroupSelected() {
        if (shootResourceUtil != null) {
            return shootResourceUtil.findGroupSelected();
        }
        return -1;
    }


    /**
     * Stores the listener, obtains the resource holder once, and fetches category 19. Success
     * posts 1103 so afterCompletionExecute builds the grid; a parse failure is routed to onError,
     * so the listener hears of either outcome. The loader is not shown here.
     */
    public void prepare(OnResourceLoadListener listener) {
        this.onResourceLoadListener = listener;
        if (shootResourceUtil == null) {
            shootResourceUtil = ShootResourceUtil.getInstance(activity);
        }

        String url = "https://api.shoot.example/v1/dj/zs/videos?pageIdx=1&categoryId=19";
        TCHttpURLClient.getInstance().get(url, new TCHttpURLClient.OnHttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {

                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray array = jsonObject.getJSONObject("data")
                            .getJSONArray("videos");
                    Type type = new TypeToken<ArrayList<WnVideoInfo>>() {
                    }.getType();
                    ArrayList<WnVideoInfo> videoInfoList = new Gson().fromJson(array.toString(), type);
                    shootResourceUtil.setBg_mvs(videoInfoList);

                    Message message = handler.obtainMessage();
                    message.what = 1103;
                    handler.sendMessageDelayed(message, 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Calls the callback's own onError so a malformed response is reported like a
                    // network failure.
                    onError();
                }
            }

            @Override
            public void onError() {
                if (onResourceLoadListener != null) {
                    onResourceLoadListener.onError();
                }
            }
        });
    }

    /**
     * Callback for prepare's load: onSuccess after each completed build of the grid, onError if
     * prepare's fetch or its parsing fails.
     */
    public interface OnResourceLoadListener {
        public void onSuccess();

        public void onError();
    }
}
