package com.wn.livepusher.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One-line text that keeps scrolling (layout: singleLine, ellipsize marquee) while it is selected,
 * which it is from the start.
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A marquee only scrolls while the view is selected, so selecting it here starts scrolling
        // at once.
        setSelected(true);
    }
}
