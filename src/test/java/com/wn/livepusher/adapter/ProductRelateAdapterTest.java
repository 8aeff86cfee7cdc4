package com.wn.livepusher.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.wn.livepusher.model.ProductItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductRelateAdapterTest {
    @Test
    public void untickingAProductThatNamesTheOriginUnlinksItForGood() {
        ProductItem origin = new ProductItem();
        origin.setId(5);
        ProductItem front = new ProductItem();
        front.setId(7);
        front.setRelations(new ArrayList<>(Arrays.asList(5L)));
        List<ProductItem> list = new ArrayList<>(Arrays.asList(front));
        ProductRelateAdapter adapter = new ProductRelateAdapter();
        adapter.setDataList(list, origin);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ProductRelateAdapter.RelateViewHolder vh = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(vh, 0);
        assertTrue(vh.cbRelate.isChecked());
        vh.cbRelate.setChecked(false);
        adapter.flushRelateList();
        adapter.setDataList(list, origin);
        adapter.onBindViewHolder(vh, 0);
        assertFalse(vh.cbRelate.isChecked());
        assertNull(origin.getRelations());
        assertTrue(front.getRelations().isEmpty());
    }
}
