/*
 * Builds a four-page bottom-sheet editor for the lists of background ("green") and front media
 * used by the live pusher, and turns the saved lists into display items for other screens.
 * loadConfig reads the four lists from SPUtils as Gson JSON, or loads asset defaults when none is
 * stored, and then builds the show-item lists. getViewPagerAdapter wraps each list in a
 * ProductAdapter page. The apply button writes the adapters' lists back to storage, rebuilds the
 * show-item lists and notifies the listener. A second panel lets an item be linked to items of the
 * opposite group.
 */
package com.wn.livepusher;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.LocalMediaLoader;
import com.wn.cutvideo.R;
import com.wn.cutvideo.WnApp;
import com.wn.livepusher.adapter.ProductAdapter;
import com.wn.livepusher.adapter.ProductPagerAdapter;
import com.wn.livepusher.adapter.ProductRelateAdapter;
import com.wn.livepusher.model.ProductItem;
import com.wn.livepusher.model.ShowItem;
import com.wn.livepusher.view.BaseBottomSheetDialogFragment;
import com.wn.utils.BeautyUtils;
import com.wn.utils.SlideAnimationUtil;
import com.wn.utils.StatUtils;
import com.wn.utils.db.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProductDialogFragment extends BaseBottomSheetDialogFragment {
    private static final String TAG = "ProductDialogFragment";

    public static final String SP_NAME = "sp_pusher_product";

    /**
     * 商品弹窗 已选中的 视频 图片 列表 Key
     */
    public static final String SP_KEY_PRODUCT_BG_VIDEO = "sp_key_product_lm_video";
    public static final String SP_KEY_PRODUCT_BG_PIC = "sp_key_product_lm_ic";
    public static final String SP_KEY_PRODUCT_FRONT_VIDEO = "sp_key_product_front_video";
    public static final String SP_KEY_PRODUCT_FRONT_PIC = "sp_key_product_front_pic";

    /**
     * Tab titles in page order: green video, green image, front video, front image;
     * getViewPagerAdapter and onActivityResult use the same 0 to 3 order.
     */
    private static final int[] CHANNELS = new int[]{R.string.livepusher_product_bg_v, R.string.livepusher_product_bg_p, R.string.livepusher_product_fen_v, R.string.livepusher_product_fen_p};

    private List<ProductItem> mGreenVideoList;//绿幕 视频列表
    private List<ProductItem> mGreenImageList;//绿幕 图片列表
    private List<ProductItem> mFrontVideoList;//前景 视频列表
    private List<ProductItem> mFrontImageList;//前景 图片列表

    private ProductAdapter mAdapterGreenVideo;
    private ProductAdapter mAdapterGreenImage;
    private ProductAdapter mAdapterFrontVideo;
    private ProductAdapter mAdapterFrontImage;

    private RecyclerView mRvGreenVideo;
    private RecyclerView mRvGreenImage;
    private RecyclerView mRvFrontVideo;
    private RecyclerView mRvFrontImage;

    private RecyclerView mRvRelate;

    private LinearLayout mLLProduct;
    private LinearLayout mLLRelate;// 关联商品布局

    private ProductRelateAdapter mRelateAdapter;

    private TextView mTvApply;

    /**
     * Built by loadShowItemList and read through the public getters; each is null when its source
     * list is null or empty.
     */
    private List<ShowItem> mGreenVideoShowItemList;
    private List<ShowItem> mGreenImageShowItemList;
    private List<ShowItem> mFrontAllShowItemList;

    @Override
    protected int[] getTabList() {
        return CHANNELS;
    }

    @Override
    protected View makeContentView() {
        return View.inflate(getActivity(), R.layout.livepusher_fragment_bottom_dialog_product, null);
    }

    @Override
    protected void setupView(View contentView) {
        super.setupView(contentView);
        mTvApply = contentView.findViewById(R.id.tv_apply);
        mRvRelate = buildRecyclerView(contentView.findViewById(R.id.rv_link));
        mLLProduct = contentView.findViewById(R.id.ll_product);
        mLLRelate = contentView.findViewById(R.id.ll_link);

        mRelateAdapter = new ProductRelateAdapter();

        ((ImageView) mLLRelate.findViewById(R.id.iv_back)).setOnClickListener(v -> hideRelateView());

        ((ImageView) mLLRelate.findViewById(R.id.iv_finish)).setOnClickListener(v -> {
            // 执行关联商品操作
            mRelateAdapter.flushRelateList();// 刷新数据
            hideRelateView();
            StatUtils.upload("click_live_add_relation_apply");
        });

        // Persistence happens only here, because saveConfigIntoSpAuto is empty; closing the sheet
        // any other way leaves the stored lists unchanged.
        mTvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveData must run first: it replaces the four list fields with the adapters'
                // current data, and loadShowItemList rebuilds from those fields, so the listener
                // below sees the new show items through the getters.
                saveData();
                loadShowItemList();
                Toast.makeText(WnApp.getInstance(), R.string.apply_save_success, Toast.LENGTH_SHORT).show();
                if (mOnShowItemChangeListener != null) {
                    mOnShowItemChangeListener.onChange();
                }
                StatUtils.upload("click_live_add_apply");
                dismiss();
            }
        });
    }

    /**
     * Signals that the show-item lists were rebuilt after an apply.
     */
    interface OnShowItemChangeListener {
        void onChange();
    }

    private OnShowItemChangeListener mOnShowItemChangeListener;

    public void setOnLoadShowItemListener(OnShowItemChangeListener onLoadShowItemListener) {
        this.mOnShowItemChangeListener = onLoadShowItemListener;
    }

    /**
     * A key that is missing or empty counts as nothing stored; any other value is parsed as a JSON
     * array of ProductItem and replaces that list field.
     */
    @Override
    public void loadConfig() {
        String product_green_video = SPUtils.get(SP_KEY_PRODUCT_BG_VIDEO, "");
        String product_green_image = SPUtils.get(SP_KEY_PRODUCT_BG_PIC, "");

        String product_front_video = SPUtils.get(SP_KEY_PRODUCT_FRONT_VIDEO, "");
        String product_front_image = SPUtils.get(SP_KEY_PRODUCT_FRONT_PIC, "");
        Gson gson = new Gson();
        // Used only as a plain flag: it stays true only if all four stored strings are empty. An
        // applied empty list is saved as "[]", which is not empty, so it also suppresses the
        // defaults.
        AtomicBoolean isNeedDefault = new AtomicBoolean(true);
        if (!TextUtils.isEmpty(product_green_video)) {
            mGreenVideoList = gson.fromJson(product_green_video, new TypeToken<List<ProductItem>>() {
            }.getType());
            isNeedDefault.set(false);
        }

        if (!TextUtils.isEmpty(product_green_image)) {
            mGreenImageList = gson.fromJson(product_green_image, new TypeToken<List<ProductItem>>() {
            }.getType());
            isNeedDefault.set(false);
        }

        if (!TextUtils.isEmpty(product_front_video)) {
            mFrontVideoList = gson.fromJson(product_front_video, new TypeToken<List<ProductItem>>() {
            }.getType());
            isNeedDefault.set(false);
        }

        if (!TextUtils.isEmpty(product_front_image)) {
            mFrontImageList = gson.fromJson(product_front_image, new TypeToken<List<ProductItem>>() {
            }.getType());
            isNeedDefault.set(false);
        }

        // Defaults load only when all four keys are empty (any stored list clears the flag), so a
        // stored list keeps the user's selection.
        if (isNeedDefault.get()) {
            // Only the green image and front image lists get defaults; the two video lists stay as
            // they were.
            mGreenImageList = gson.fromJson(BeautyUtils.readAssetsFile("green_img_default.json"), new TypeToken<List<ProductItem>>() {
            }.getType());
            if (mGreenImageList != null && mGreenImageList.size() > 0) {
                for (ProductItem greenImageBean : mGreenImageList) {
                    //提前将assets的图拷贝出来，并改用拷贝后的路径
                    greenImageBean.setPath(FileUtil.copyAssets(WnApp.getInstance(), greenImageBean.getPath()));
                }
            }
            // Front image defaults keep the paths exactly as written in the asset JSON, unlike the
            // green image defaults above.
            mFrontImageList = gson.fromJson(BeautyUtils.readAssetsFile("front_img_default.json"), new TypeToken<List<ProductItem>>() {
            }.getType());
        }
        // Rebuilt here so the getters return show items even if the sheet is never opened.
        loadShowItemList();
    }

    /**
     * 解析商品 至 显示列表
     */
    private List<ShowItem> productToShowItemList(List<ProductItem> productItemList) {
        // Copies id, album id, path and type only; relations are not carried over, so the front
        // list built from this has no links.
        if (productItemList == null || productItemList.size() == 0) {
            return null;
        }
        List<ShowItem> showItemList = new ArrayList<>();
        for (ProductItem item : productItemList) {
            ShowItem showItem = new ShowItem();
            showItem.setId(item.getId());
            showItem.setAlbumId(item.getAlbumId());
            showItem.setPath(item.getPath());
            showItem.setType(item.getType());
            showItemList.add(showItem);
        }
        return showItemList;
    }

    /**
     * Green videos are linked only against front images, while green images are linked against
     * front videos and front images together. For example, a front video id stored in a green
     * video's relations is dropped from its show item.
     */
    private void loadShowItemList() {
        mGreenVideoShowItemList = assembleShowItemList(mGreenVideoList, mFrontImageList);
        // Front videos are added before front images, so the combined list keeps that order.
        List<ProductItem> frontAllList = new ArrayList<>();
        if (mFrontVideoList != null && mFrontVideoList.size() > 0) {
            frontAllList.addAll(mFrontVideoList);
        }
        if (mFrontImageList != null && mFrontImageList.size() > 0) {
            frontAllList.addAll(mFrontImageList);
        }

        // 前景全部的  仅做展示 不做关联
        mFrontAllShowItemList = productToShowItemList(frontAllList);
        mGreenImageShowItemList = assembleShowItemList(mGreenImageList, frontAllList);
    }


    public List<ShowItem> getShowGreenVideoList() {
        return mGreenVideoShowItemList;
    }

    public List<ShowItem> getShowGreenImageList() {
        return mGreenImageShowItemList;
    }

    public List<ShowItem> getAllFrontMediaList() {
        return mFrontAllShowItemList;
    }


    /**
     * 装配 显示列表，并附上在关联源列表中的关联项
     */
    private List<ShowItem> assembleShowItemList(List<ProductItem> sourceList, List<ProductItem> relateSourceList) {
        // Returns null instead of an empty list when there is nothing to show.
        if (sourceList == null || sourceList.size() == 0) {
            return null;
        }
        List<ShowItem> showItemList = new ArrayList<>();
        for (ProductItem item : sourceList) {
            ShowItem showItem = new ShowItem();
            showItem.setPath(item.getPath());
            showItem.setType(item.getType());
            showItem.setId(item.getId());
            showItem.setAlbumId(item.getAlbumId());
            List<Long> ids = item.getRelations();
            List<ShowItem> relations = null;
            List<ShowItem> relateMes = null;
            // Forward links: each id in the item's own relations is looked up in the related list,
            // and ids with no match are skipped.
            if (relateSourceList != null && relateSourceList.size() > 0 && ids != null && ids.size() > 0) {
                relations = new ArrayList<>();
                for (Long id : ids) {
                    ShowItem showItem_temp = getShowItemById(id, relateSourceList);
                    if (showItem_temp != null) {
                        relations.add(showItem_temp);
                    }
                }
            }
            // Reverse links: items in the related list whose own relations contain this item's id.
            relateMes = relateMeList(relateSourceList, item.getId());
            // When any reverse link exists, it replaces the forward list rather than adding to it.
            // Example: a green image with id 5 and relations [10, 11], against a front list
            // holding item 10 and item 20 with relations [5]; the forward pass gives [10], the
            // reverse pass gives [20], and the result is [20]. With no reverse matches, [10] is
            // kept.
            if (relateMes != null && relateMes.size() > 0) {
                relations = new ArrayList<>();
                relations.addAll(relateMes);
            }
            showItem.setRelations(relations);
            showItemList.add(showItem);
        }
        return showItemList;
    }

    /**
     * 按 id 查找商品并转为显示项，找不到返回 null
     */
    private ShowItem getShowItemById(long id, List<ProductItem> productItems) {
        // The lookup uses ProductItem.equals through indexOf, so it finds an entry only if
        // equality treats this probe, which has just the id set, as equal to a stored item. The
        // first match wins.
        ProductItem targetProductItem = new ProductItem();
        targetProductItem.setId(id);
        int index = productItems.indexOf(targetProductItem);
        ShowItem showItem = null;
        if (index != -1) {
            ProductItem productItem = productItems.get(index);
            showItem = new ShowItem();
            showItem.setId(productItem.getId());
            showItem.setAlbumId(productItem.getAlbumId());
            showItem.setPath(productItem.getPath());
            showItem.setType(productItem.getType());
        }
        return showItem;
    }

    /**
     * 获取 关联 我 的 列表
     */
    private List<ShowItem> relateMeList(List<ProductItem> productItems, long id) {
        // A null list gives null; a non-null list with no matches gives an empty list, which
        // assembleShowItemList treats as no reverse links.
        List<ShowItem> showItems = null;
        if (productItems != null) {
            showItems = new ArrayList<>();
            for (ProductItem item : productItems) {
                List<Long> ids = item.getRelations();
                if (ids != null && ids.size() > 0) {
                    if (ids.contains(id)) {
                        ShowItem showItem = new ShowItem();
                        showItem.setId(item.getId());
                        showItem.setAlbumId(item.getAlbumId());
                        showItem.setType(item.getType());
                        showItem.setPath(item.getPath());
                        showItems.add(showItem);
                    }
                }
            }
        }
        return showItems;
    }

    /**
     * Intentionally empty: the base class's automatic save does nothing here, leaving persistence
     * to the apply button.
     */
    @Override
    protected void saveConfigIntoSpAuto() {
    }

    /**
     * The adapters must already exist, which means getViewPagerAdapter has run; the fields take
     * the adapters' list references directly.
     */
    private void saveData() {
        mGreenVideoList = mAdapterGreenVideo.getDataList();
        mGreenImageList = mAdapterGreenImage.getDataList();
        mFrontVideoList = mAdapterFrontVideo.getDataList();
        mFrontImageList = mAdapterFrontImage.getDataList();

        Gson gson = new Gson();
        // A null list is stored as an empty string, which loadConfig treats as nothing stored for
        // that key.
        String product_green_video = mGreenVideoList == null ? "" : gson.toJson(mGreenVideoList);
        String product_green_image = mGreenImageList == null ? "" : gson.toJson(mGreenImageList);
        String product_front_video = mFrontVideoList == null ? "" : gson.toJson(mFrontVideoList);
        String product_front_image = mFrontImageList == null ? "" : gson.toJson(mFrontImageList);
        SPUtils.put(SP_KEY_PRODUCT_BG_VIDEO, product_green_video);
        SPUtils.put(SP_KEY_PRODUCT_BG_PIC, product_green_image);
        SPUtils.put(SP_KEY_PRODUCT_FRONT_VIDEO, product_front_video);
        SPUtils.put(SP_KEY_PRODUCT_FRONT_PIC, product_front_image);
    }

    private RecyclerView getRecyclerView(ProductAdapter adapter) {
        RecyclerView rv = buildRecyclerView(new RecyclerView(getContext()));
        rv.setAdapter(adapter);
        return rv;
    }

    /**
     * Configures a given RecyclerView in place, as a vertical list with dividers, and returns it.
     * Nested scrolling is turned off so the list does not take over the sheet's scrolling.
     */
    private RecyclerView buildRecyclerView(RecyclerView rv) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
        rv.setNestedScrollingEnabled(false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        rv.addItemDecoration(dividerItemDecoration);
        rv.setItemAnimator(new DefaultItemAnimator());
        return rv;
    }

    /**
     * Fills the link panel with candidates by type. Type 0 uses front images, type 1 uses front
     * videos then front images, type 2 uses green images, and any other value uses green images
     * then green videos. The candidates come from the adapters' live data, not the saved fields,
     * so unsaved edits count. An empty candidate set shows a toast and returns before the
     * slide-in.
     */
    public void showRelateView(int type, ProductItem bean) {
        mLLRelate.setVisibility(View.VISIBLE);
        mRvRelate.setAdapter(mRelateAdapter);
        // Type 0 offers front images only, which matches loadShowItemList linking green videos
        // only against front images.
        if (type == 0) {
            List<ProductItem> mAdpFrontPicture = mAdapterFrontImage.getDataList();
            if (mAdpFrontPicture == null || mAdpFrontPicture.size() <= 0) {
                Toast.makeText(WnApp.getInstance(), R.string.livepusher_default_add, Toast.LENGTH_SHORT).show();
                return;
            }
            mRelateAdapter.setDataList(mAdpFrontPicture, bean);
        } else if (type == 1) {
            List<ProductItem> mAdpFrontVideo = mAdapterFrontVideo.getDataList();
            List<ProductItem> mAdpFrontPicture = mAdapterFrontImage.getDataList();
            List<ProductItem> data = new ArrayList<>();
            if (mAdpFrontVideo != null) {
                data.addAll(mAdpFrontVideo);
            }
            if (mAdpFrontPicture != null) {
                data.addAll(mAdpFrontPicture);
            }
            if (data.size() == 0) {
                Toast.makeText(WnApp.getInstance(), R.string.livepusher_default_add, Toast.LENGTH_SHORT).show();
                return;
            }
            mRelateAdapter.setDataList(data, bean);
        } else if (type == 2) {
            List<ProductItem> mAdpGreenPicture = mAdapterGreenImage.getDataList();
            if (mAdpGreenPicture == null || mAdpGreenPicture.size() <= 0) {
                Toast.makeText(WnApp.getInstance(), R.string.livepusher_default_add, Toast.LENGTH_SHORT).show();
                return;
            }
            mRelateAdapter.setDataList(mAdpGreenPicture, bean);
        } else {
            // This branch puts green images before green videos, the reverse of type 1's
            // video-then-image order.
            List<ProductItem> mAdpGreenPicture = mAdapterGreenImage.getDataList();
            List<ProductItem> mAdpGreenVideo = mAdapterGreenVideo.getDataList();
            List<ProductItem> data = new ArrayList<>();
            if (mAdpGreenPicture != null) {
                data.addAll(mAdpGreenPicture);
            }
            if (mAdpGreenVideo != null) {
                data.addAll(mAdpGreenVideo);
            }
            if (data.size() == 0) {
                Toast.makeText(WnApp.getInstance(), R.string.livepusher_default_add, Toast.LENGTH_SHORT).show();
                return;
            }
            mRelateAdapter.setDataList(data, bean);
        }
        // The panels are swapped only after the adapter has data, so the link list is never shown
        // empty.
        SlideAnimationUtil.slideInFromRight(getContext(), mLLRelate);
        mLLProduct.setVisibility(View.GONE);
        mLLRelate.setVisibility(View.VISIBLE);
    }

    /**
     * Used both by the back arrow and after the finish button has flushed the link choices into
     * the adapter.
     */
    public void hideRelateView() {
        SlideAnimationUtil.slideOutToRight(getContext(), mLLRelate);
        mLLProduct.setVisibility(View.VISIBLE);
        mLLRelate.setVisibility(View.GONE);
    }

    /**
     * Positions outside 0 to 3 throw ArrayIndexOutOfBoundsException.
     */
    public int getTab(int position) {
        return CHANNELS[position];
    }

    /**
     * Each page gets a new adapter over the current list field, so lists loaded by loadConfig
     * appear only if it ran before this.
     */
    @Override
    protected PagerAdapter getViewPagerAdapter() {
        // The third argument is the adapter's page type, 0 to 3, in CHANNELS order; the same value
        // selects the candidate set in showRelateView when it is passed back.
        mAdapterGreenVideo = new ProductAdapter(this, mGreenVideoList, 0);
        mRvGreenVideo = getRecyclerView(mAdapterGreenVideo);
        mAdapterGreenImage = new ProductAdapter(this, mGreenImageList, 1);
        mRvGreenImage = getRecyclerView(mAdapterGreenImage);
        mAdapterFrontVideo = new ProductAdapter(this, mFrontVideoList, 2);
        mRvFrontVideo = getRecyclerView(mAdapterFrontVideo);
        mAdapterFrontImage = new ProductAdapter(this, mFrontImageList, 3);
        mRvFrontImage = getRecyclerView(mAdapterFrontImage);
        ArrayList<View> list = new ArrayList<>();
        list.add(mRvGreenVideo);
        list.add(mRvGreenImage);
        list.add(mRvFrontVideo);
        list.add(mRvFrontImage);
        return new ProductPagerAdapter(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to whichever page is visible when the picker returns, not to the page
        // that opened it.
        int curIndex = mMainViewPager.getCurrentItem();
        if (requestCode == 1666) {
            // 相册 选择完成的 媒体 列表 结果回调
            LocalMediaLoader instance = LocalMediaLoader.getInstance(WnApp.getInstance());

            // Video pages pass 1 and image pages pass 2 as the media kind for the selected
            // entries.
            if (mAdapterGreenVideo != null && curIndex == 0) {
                mAdapterGreenVideo.setMediaEntityBeanList(instance.getSelects(), 1);
            } else if (mAdapterGreenImage != null && curIndex == 1) {
                mAdapterGreenImage.setMediaEntityBeanList(instance.getSelects(), 2);
            } else if (mAdapterFrontVideo != null && curIndex == 2) {
                mAdapterFrontVideo.setMediaEntityBeanList(instance.getSelects(), 1);
            } else if (mAdapterFrontImage != null && curIndex == 3) {
                mAdapterFrontImage.setMediaEntityBeanList(instance.getSelects(), 2);
            }

            // The loader's selection is cancelled after it has been handed to an adapter, and also
            // when no adapter matched the current page.
            instance.cancelSelected();
        }
    }
}
