/*
 * Edits the content and look of a piece of text in a popup: a text box, two color strips, four
 * attribute tabs and one shared seek bar all write into a single CustomText. Each change follows
 * the same path. The new value is stored in customText, then the matching OnTextChangeListener
 * callback fires, then a fresh bitmap from customText goes to OnCreateBitmapListener. The
 * attribute tabs share one color adapter and one seek bar, so each tab click replaces their
 * listeners and rescales the bar. setTextInfo loads a style and attaches the text watcher, while
 * confirm or cancel notify OnConfirmListener and then dismiss, which unlocks the activity's
 * layers.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.TextInfo;
import com.bridatix.common.view.CustomText;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoOperateActivity;
import com.bridatix.editvideo.adapter.SubtitleEditColorAdapter;
import com.bridatix.editvideo.adapter.TextColorAdapter;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * 字幕样式弹窗
 */
public class TextStylePopupWindow extends BasePopupWindow {

    /**
     * Holds the whole current content and style. getTextInfo reads from it and every bitmap sent
     * to OnCreateBitmapListener is drawn from it, so each handler updates it before asking for the
     * bitmap.
     */
    private final CustomText customText = new CustomText();

    /**
     * One palette feeds both the preset strip and the attribute color strip, so editing it changes
     * both lists.
     */
    private final int[] colors = {
            Color.parseColor("#494949"),
            Color.parseColor("#ffffff"),
            Color.parseColor("#eacd72"),
            Color.parseColor("#c51e39"),
            Color.parseColor("#4ffdff"),
            Color.parseColor("#5baacd"),
            Color.parseColor("#3094b3"),
            Color.parseColor("#398fde"),
            Color.parseColor("#3964b4"),

            Color.parseColor("#e7cb2a"),
            Color.parseColor("#222222"),
            Color.parseColor("#a5b261"),
            Color.parseColor("#8aa420"),
            Color.parseColor("#31b070"),
            Color.parseColor("#1b7d53"),
            Color.parseColor("#fbb7cc"),
            Color.parseColor("#f15d8a"),
            Color.parseColor("#c55399"),
            Color.parseColor("#6f389f"),
            Color.parseColor("#195170"),
            Color.parseColor("#1d2088"),
            Color.parseColor("#7e9a0b"),
            Color.parseColor("#68019e"),
            Color.parseColor("#31004a"),
    };


    /**
     * Panels made visible together when the style label is tapped; nothing in this class hides
     * them again.
     */
    private LinearLayout font_ll;
    private LinearLayout font_entirety_ll;
    private LinearLayout title_ll;
    private LinearLayout seekbar_ll;
    private RelativeLayout color_rl;

    private TextView text_font_tv;

    private TextView text_style_tv;//样式
    private RecyclerView text_style_recyclerview;

    private TextView text_color;
    private TextView text_border;
    private TextView text_background;//背景
    private TextView text_shadow;//阴影

    /**
     * One seek bar serves both transparency and border width. The color and border tabs swap its
     * listener and scale, and the background and shadow tabs hide it.
     */
    private IndicatorSeekBar adjust_attribute;//调节属性
    private TextView text_attribute;//透明度/描边宽度

    private RecyclerView text_color_recyclerview;

    private EditText input_text;

    private ImageView confirm;
    private ImageView cancel;

    /**
     * All three listeners are optional. Every call site checks them for null, so an unset listener
     * just skips that step.
     */
    private OnTextChangeListener onTextChangeListener;
    private OnConfirmListener onConfirmListener;
    private OnCreateBitmapListener onCreateBitmapListener;
    private String result;
    private float strokeWidth;
    private float transparency;

    /**
     * Unlocks every layer through the presenter after the window closes, and skips this when the
     * presenter is null. The cast requires the popup to be built with a VideoOperateActivity, or
     * it throws ClassCastException.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(((VideoOperateActivity)activity).getPresenter() != null){
            ((VideoOperateActivity)activity).getPresenter().unLockAllLayer();
        }
    }

    /**
     * Looks up every view, then wires the controls. The seek bar starts with a transparency
     * listener, so it works before any tab is tapped. setTextInfo must be called afterwards to
     * load content and attach the text watcher.
     */
    public TextStylePopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);

        font_ll = contentView.findViewById(R.id.text_style_font_ll);
        font_entirety_ll = contentView.findViewById(R.id.text_style_entirety_ll);
        title_ll = contentView.findViewById(R.id.text_style_title_ll);
        seekbar_ll = contentView.findViewById(R.id.text_style_seekbar_ll);
        color_rl = contentView.findViewById(R.id.text_style_color_rl);

        text_style_tv = contentView.findViewById(R.id.text_style_tv);

        text_color = contentView.findViewById(R.id.text_style_text_color);
        text_border = contentView.findViewById(R.id.text_style_text_border);
        text_background = contentView.findViewById(R.id.text_style_text_background);
        text_shadow = contentView.findViewById(R.id.text_style_text_shadow);

        text_attribute = contentView.findViewById(R.id.text_style_attribute);

        input_text = contentView.findViewById(R.id.text_style_inputText);

        confirm = contentView.findViewById(R.id.text_style_iv_confirm);

        cancel = contentView.findViewById(R.id.text_style_iv_close);

        adjust_attribute = contentView.findViewById(R.id.text_style_adjust_attribute);

        text_style_tv.setTextColor(0xffffff00);

        adjust_attribute.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            // Applies only when the thumb is released, so dragging does not rebuild the bitmap on
            // every step.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Progress is treated as a 0 to 1 fraction and scaled to an alpha byte with
                // truncation, so 0.5 gives 127 and 1.0 gives 255. The listener still receives the
                // raw fraction, not the byte.
                customText.setTextAlpha((int) (seekBar.getProgressFloat() * 255));
                if (onTextChangeListener != null)
                    onTextChangeListener.OnTextColorAlphaChange(seekBar.getProgressFloat());
                if (onCreateBitmapListener != null)
                    onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
            }
        });

        text_style_recyclerview = contentView.findViewById(R.id.text_style_recyclerview);

        SubtitleEditColorAdapter subtitleEditColorAdapter = new SubtitleEditColorAdapter(colors, activity);

        text_style_recyclerview.setAdapter(subtitleEditColorAdapter);
        text_style_recyclerview.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A preset tap sets the text color and also forces a black border of width 3, both in
        // customText and through the listener, so outside state matches the bitmap. Width 3 equals
        // progress 0.2 on the border tab's 0 to 15 scale.
        subtitleEditColorAdapter.setOnItemOnclick(new SubtitleEditColorAdapter.OnItemOnclick() {
            @Override
            public void OnClickColor(int color) {
                customText.setTextColor(color);
                customText.setBorderColor(Color.BLACK);
                customText.setBorderStrokeWidth(3f);
                if (onTextChangeListener != null) {
                    onTextChangeListener.OnTextColorChange(color);
                    onTextChangeListener.OnBorderColorChange(Color.BLACK);
                    onTextChangeListener.OnBorderSizeChange(3f);
                }

                if (onCreateBitmapListener != null)
                    onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
            }
        });


        text_color_recyclerview = contentView.findViewById(R.id.test_style_colors_recyclerview);

        TextColorAdapter textColorAdapter = new TextColorAdapter(colors, activity);

        text_color_recyclerview.setAdapter(textColorAdapter);
        text_color_recyclerview.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Starting handler for the attribute strip changes only the text color. The tab handlers
        // below replace it, and the color tab reinstalls an equivalent one.
        textColorAdapter.setOnClickColorListener(new TextColorAdapter.OnClickColorListener() {
            @Override
            public void OnClickColor(int color, int position) {
                customText.setTextColor(color);
                if (onTextChangeListener != null)
                    onTextChangeListener.OnTextColorChange(color);
                if (onCreateBitmapListener != null)
                    onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
            }
        });

        // Switches to the style section by highlighting this label and making every style panel
        // visible.
        text_style_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_style_tv.setTextColor(activity.getResources().getColor(R.color.yellow));

                if (text_font_tv != null)
                    text_font_tv.setTextColor(activity.getResources().getColor(R.color.white));

                font_ll.setVisibility(View.VISIBLE);
                font_entirety_ll.setVisibility(View.VISIBLE);
                title_ll.setVisibility(View.VISIBLE);
                seekbar_ll.setVisibility(View.VISIBLE);
                color_rl.setVisibility(View.VISIBLE);

            }
        });

        text_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_color.setTextColor(activity.getResources().getColor(R.color.yellow));
                text_border.setTextColor(activity.getResources().getColor(R.color.white));
                text_background.setTextColor(activity.getResources().getColor(R.color.white));
                text_shadow.setTextColor(activity.getResources().getColor(R.color.white));

                // Text color has no clear option, so the adapter is told not to offer one and the
                // position argument is ignored.
                textColorAdapter.setHasNone(false);
                textColorAdapter.setOnClickColorListener(new TextColorAdapter.OnClickColorListener() {
                    @Override
                    public void OnClickColor(int color, int position) {
                        customText.setTextColor(color);
                        if (onTextChangeListener != null)
                            onTextChangeListener.OnTextColorChange(color);
                        if (onCreateBitmapListener != null)
                            onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                    }
                });

                adjust_attribute.setVisibility(View.VISIBLE);
                // Syncs the bar to the stored alpha before taking new input, so an alpha of 204
                // shows as 0.8. The float multiply avoids integer division, which would give 0 for
                // every alpha below 255.
                adjust_attribute.setProgress(customText.getTextAlpha() * 1.0f / 255);

                text_attribute.setVisibility(View.VISIBLE);
                text_attribute.setText(activity.getResources().getString(R.string.jianying_popup_AdjustAttributePopupWindow_XML_transparency));
                // Reinstalls the transparency listener because the border tab may have left a
                // width listener on the same bar.
                adjust_attribute.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {

                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        customText.setTextAlpha((int) (seekBar.getProgressFloat() * 255));
                        if (onTextChangeListener != null)
                            onTextChangeListener.OnTextColorAlphaChange(seekBar.getProgressFloat());
                        if (onCreateBitmapListener != null)
                            onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                    }
                });
            }
        });

        text_border.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_color.setTextColor(activity.getResources().getColor(R.color.white));
                text_border.setTextColor(activity.getResources().getColor(R.color.yellow));
                text_background.setTextColor(activity.getResources().getColor(R.color.white));
                text_shadow.setTextColor(activity.getResources().getColor(R.color.white));

                // Border can be cleared, so the adapter is asked to include a none choice.
                textColorAdapter.setHasNone(true);
                textColorAdapter.setOnClickColorListener(new TextColorAdapter.OnClickColorListener() {
                    @Override
                    public void OnClickColor(int color, int position) {
                        // Position 0 clears the border with Color.TRANSPARENT whatever color value
                        // the adapter passes; any other position applies the tapped color.
                        if (position == 0) {
                            customText.setBorderColor(Color.TRANSPARENT);
                            if (onTextChangeListener != null)
                                onTextChangeListener.OnBorderColorChange(Color.TRANSPARENT);
                            if (onCreateBitmapListener != null)
                                onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                        } else {
                            customText.setBorderColor(color);
                            if (onTextChangeListener != null)
                                onTextChangeListener.OnBorderColorChange(color);
                            if (onCreateBitmapListener != null)
                                onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                        }
                    }
                });
                adjust_attribute.setVisibility(View.VISIBLE);
                // Shows the current width on a 0 to 15 scale, so width 3 gives 0.2 and width 15 a
                // full bar.
                adjust_attribute.setProgress(customText.getBorderStrokeWidth() * 1.0f / 15);
                adjust_attribute.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {

                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        // Maps the fraction back to a 0 to 15 width, so 0.4 becomes 6. The same
                        // product goes to the listener, so both sides stay equal.
                        customText.setBorderStrokeWidth(seekBar.getProgressFloat() * 15);
                        if (onTextChangeListener != null)
                            onTextChangeListener.OnBorderSizeChange(seekBar.getProgressFloat() * 15);
                        if (onCreateBitmapListener != null)
                            onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                    }
                });
                // The caption is relabelled to stroke width because the bar now controls the
                // border rather than transparency.
                text_attribute.setVisibility(View.VISIBLE);
                text_attribute.setText(activity.getResources().getString(R.string.jianying_popup_TextStylePopupWindow_stroke_width));

            }
        });

        text_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_color.setTextColor(activity.getResources().getColor(R.color.white));
                text_border.setTextColor(activity.getResources().getColor(R.color.white));
                text_background.setTextColor(activity.getResources().getColor(R.color.yellow));
                text_shadow.setTextColor(activity.getResources().getColor(R.color.white));

                // Same rule as the border tab: position 0 clears the background to
                // Color.TRANSPARENT and other positions apply the tapped color.
                textColorAdapter.setHasNone(true);
                textColorAdapter.setOnClickColorListener(new TextColorAdapter.OnClickColorListener() {
                    @Override
                    public void OnClickColor(int color, int position) {
                        if (position == 0) {
                            customText.setBackgroundColor(Color.TRANSPARENT);
                            if (onTextChangeListener != null)
                                onTextChangeListener.OnBackgroundColorChange(Color.TRANSPARENT);
                            if (onCreateBitmapListener != null)
                                onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                        } else {
                            customText.setBackgroundColor(color);
                            if (onTextChangeListener != null)
                                onTextChangeListener.OnBackgroundColorChange(color);
                            if (onCreateBitmapListener != null)
                                onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                        }
                    }
                });
                // Background has no adjustable amount. INVISIBLE keeps the bar's space in the
                // layout, while the caption is removed entirely with GONE.
                adjust_attribute.setVisibility(View.INVISIBLE);
                text_attribute.setVisibility(View.GONE);
            }
        });

        text_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_color.setTextColor(activity.getResources().getColor(R.color.white));
                text_border.setTextColor(activity.getResources().getColor(R.color.white));
                text_background.setTextColor(activity.getResources().getColor(R.color.white));
                text_shadow.setTextColor(activity.getResources().getColor(R.color.yellow));

                textColorAdapter.setHasNone(true);
                textColorAdapter.setOnClickColorListener(new TextColorAdapter.OnClickColorListener() {
                    @Override
                    public void OnClickColor(int color, int position) {
                        if (position == 0) {
                            customText.setShadowColor(Color.TRANSPARENT);
                            if (onTextChangeListener != null)
                                onTextChangeListener.OnShadowColorChange(Color.TRANSPARENT);
                            if (onCreateBitmapListener != null)
                                onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                        } else {
                            customText.setShadowColor(color);
                            if (onTextChangeListener != null)
                                onTextChangeListener.OnShadowColorChange(color);
                            if (onCreateBitmapListener != null)
                                onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());
                        }
                    }
                });
                // Shadow removes both the bar and the caption with GONE, so unlike the background
                // tab the bar also gives up its space.
                adjust_attribute.setVisibility(View.GONE);
                text_attribute.setVisibility(View.GONE);
            }
        });

        // Notifies before dismissing, so the listener runs while the popup is still open; dismiss
        // then unlocks the layers.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.OnConfirm();
                }
                dismiss();
            }
        });
        // Cancel also goes through OnConfirmListener, calling OnCancel, then closes the same way
        // as confirm. customText is not reset here.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.OnCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Hides the cancel button only when passed false; passing true leaves its visibility unchanged
     * rather than showing it.
     */
    public void hasClose(boolean removeVisibole) {
        if (!removeVisibole && cancel != null) {
            cancel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the current state from customText, so it includes every edit made through the popup's
     * controls.
     */
    public TextInfo getTextInfo() {
        return customText.getTextInfo();
    }

    /**
     * Loads the given state into customText first, so the seek bar syncs, getTextInfo and the
     * first bitmap all use it. textInfo must not be null, as its content is read directly.
     */
    public void setTextInfo(TextInfo textInfo) {
        customText.loadTextInfo(textInfo);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Text is set before the watcher below is attached, so loading does not fire
        // OnContentChange or a second bitmap.
        input_text.setText(textInfo.getContent());

        // Sends a first bitmap so the preview shows the loaded style before any edit.
        if (onCreateBitmapListener != null)
            onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());

        // Every edit goes into customText, is sent to the listener, and then a fresh bitmap is
        // asked for from customText.
        input_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the whole current text each time, not just the changed range, so
                // customText always holds the full content.
                customText.setContent(s.toString());

                if (onTextChangeListener != null)
                    onTextChangeListener.OnContentChange(s.toString());

                if (onCreateBitmapListener != null)
                    onCreateBitmapListener.onCreateBitmap(customText.getTextBitmap());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        input_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) input_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the field asks for the soft keyboard with SHOW_FORCED, which requests it
                // even when the system would not show it on its own.
                imm.showSoftInput(input_text, InputMethodManager.SHOW_FORCED);
            }
        });


    }


    /**
     * Callbacks mirror each setter called on customText. Border size arrives in the 0 to 15 range
     * or as the preset's 3, alpha as the raw 0 to 1 fraction, and cleared colors as
     * Color.TRANSPARENT.
     */
    public interface OnTextChangeListener {
        void OnContentChange(String content);

        void OnTextColorChange(int color);

        void OnTextColorAlphaChange(float alpha);

        void OnBorderColorChange(int color);

        void OnBackgroundColorChange(int color);

        void OnShadowColorChange(int color);

        void OnBorderSizeChange(float size);
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void setOnCreateBitmapListener(OnCreateBitmapListener onCreateBitmapListener) {
        this.onCreateBitmapListener = onCreateBitmapListener;
    }

    /**
     * Fired by the confirm and close buttons just before the popup dismisses.
     */
    public interface OnConfirmListener {
        void OnConfirm();

        void OnCancel();
    }

    /**
     * Receives a bitmap after loading and after every change, taken straight from
     * customText.getTextBitmap.
     */
    public interface OnCreateBitmapListener {
        void onCreateBitmap(Bitmap bitmap);
    }
}
