package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.manager.CommonLayer;
import com.lansosdk.box.LSOLayer;

/**
 * 裁剪 of a clip or picture-in-picture layer. It shows the layer's first frame with a crop frame
 * that is dragged to move and resized from its lower right corner; the ratio buttons (free, 1:1,
 * 9:16, 16:9) set the largest centred frame of that shape. Confirm crops the layer to the frame
 * and records it on the CommonLayer for the draft; the X leaves the layer as it was.
 */
public class CropPopupWindow extends BasePopupWindow {
    private ImageView frameIv;
    private CropFrameView cropFrameView;
    private CommonLayer commonLayer;

    public CropPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        frameIv = contentView.findViewById(R.id.crop_frame_iv);
        cropFrameView = new CropFrameView(activity);
        RelativeLayout container = contentView.findViewById(R.id.crop_frame_container);
        // Fills the container; imageRect assumes the picture is shown centred and fitted in the
        // same area.
        container.addView(cropFrameView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentView.findViewById(R.id.crop_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layer is untouched until confirm, so closing needs no undo.
                dismiss();
            }
        });
        contentView.findViewById(R.id.crop_iv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fractions of the image, 0 to 1.
                RectF crop = cropFrameView.crop;
                // Same arguments as the draft replay in CompositionManager: left, top, width, height.
                commonLayer.getLsoConcatVideoLayer().setCropRectPercent(crop.left, crop.top, crop.width(), crop.height());
                // Recorded so the draft can replay it and the next setCommonLayer starts from this
                // frame.
                commonLayer.setHasCropped(true);
                commonLayer.setCropLeft(crop.left);
                commonLayer.setCropTop(crop.top);
                commonLayer.setCropWidth(crop.width());
                commonLayer.setCropHeight(crop.height());
                dismiss();
            }
        });
        setRatioClick(contentView, R.id.crop_ratio_free, 0);
        setRatioClick(contentView, R.id.crop_ratio_1_1, 1f);
        setRatioClick(contentView, R.id.crop_ratio_9_16, 9f / 16);
        setRatioClick(contentView, R.id.crop_ratio_16_9, 16f / 9);
    }

    private void setRatioClick(View contentView, int id, final float ratio) {
        contentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropFrameView.setRatio(ratio);
            }
        });
    }

    public void setCommonLayer(CommonLayer commonLayer) {
        this.commonLayer = commonLayer;
        LSOLayer layer = commonLayer.getLsoConcatVideoLayer();
        // May be null, for a file that neither decodes as a picture nor gives a video frame. The
        // size then comes from the layer and the image stays blank.
        Bitmap frame = loadFrame(layer.getOriginalPath());
        frameIv.setImageBitmap(frame);
        int width = frame != null ? frame.getWidth() : layer.getOriginalWidth();
        int height = frame != null ? frame.getHeight() : layer.getOriginalHeight();
        // The recorded left, top, width and height are turned back into a rectangle. An uncropped
        // layer starts with the whole image.
        RectF crop = commonLayer.isHasCropped()
                ? new RectF(commonLayer.getCropLeft(), commonLayer.getCropTop(),
                commonLayer.getCropLeft() + commonLayer.getCropWidth(), commonLayer.getCropTop() + commonLayer.getCropHeight())
                : new RectF(0, 0, 1, 1);
        cropFrameView.setImage(width, height, crop);
    }

    /**
     * A picture is decoded as it is; a video gives its first frame.
     */
    private static Bitmap loadFrame(String path) {
        // decodeFile returns null for a file it cannot decode as a picture, so a video falls
        // through to the retriever.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // release is wrapped on its own so a failure there cannot replace the frame or null
            // already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The crop frame over the fitted image. crop holds the frame in fractions of the image
     * (0 to 1); the view draws it where the image shows (centred, scaled to fit).
     */
    static class CropFrameView extends View {
        /**
         * When resizing freely, the frame is at least a tenth of the image in each axis.
         */
        private static final float MIN_SIZE = 0.1f;
        final RectF crop = new RectF(0, 0, 1, 1);
        /**
         * 1 rather than 0, so imageRect never divides by zero before setImage.
         */
        private int imageWidth = 1, imageHeight = 1;
        private float ratio;
        private float lastX, lastY;
        private boolean resizing;
        private final Paint paint = new Paint();

        CropFrameView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.WHITE);
        }

        void setImage(int width, int height, RectF crop) {
            imageWidth = Math.max(1, width);
            imageHeight = Math.max(1, height);
            // Each new layer starts free, so a shape chosen for another layer does not carry over.
            ratio = 0;
            this.crop.set(crop);
            invalidate();
        }

        /**
         * ratio is width / height in pixels; 0 frees the frame and selects the whole image.
         */
        void setRatio(float ratio) {
            this.ratio = ratio;
            float w = 1, h = 1;
            if (ratio > 0) {
                // frame width in fractions of the image width for a full-height frame
                w = ratio * imageHeight / imageWidth;
                if (w > 1) {
                    h = 1 / w;
                    w = 1;
                }
            }
            // Centred: w 0.5625 gives left 0.21875 and right 0.78125.
            crop.set((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2);
            invalidate();
        }

        private RectF imageRect() {
            // Fit and centre. A 1920x1080 image in a 1000x1000 view gets scale 0.52, size
            // 1000x562.5, top 218.75.
            float scale = Math.min(getWidth() * 1f / imageWidth, getHeight() * 1f / imageHeight);
            float w = imageWidth * scale, h = imageHeight * scale;
            float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
            return new RectF(left, top, left + w, top + h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF image = imageRect();
            canvas.drawRect(image.left + crop.left * image.width(), image.top + crop.top * image.height(),
                    image.left + crop.right * image.width(), image.top + crop.bottom * image.height(), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF image = imageRect();
            // Before layout there is no image area, so touches are ignored.
            if (image.width() <= 0 || image.height() <= 0) {
                return false;
            }
            // Converted to fractions of the image. These fall outside 0..1 when the finger is off
            // the image.
            float x = (event.getX() - image.left) / image.width();
            float y = (event.getY() - image.top) / image.height();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // a touch near the lower right corner resizes, anywhere else moves
                    resizing = Math.abs(x - crop.right) < 0.1f && Math.abs(y - crop.bottom) < 0.1f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (resizing) {
                        float right = Math.max(crop.left + MIN_SIZE, Math.min(1, x));
                        float bottom = Math.max(crop.top + MIN_SIZE, Math.min(1, y));
                        if (ratio > 0) {
                            // keep the shape: the height follows the width
                            bottom = crop.top + (right - crop.left) * imageWidth / ratio / imageHeight;
                            if (bottom > 1) {
                                bottom = 1;
                                // If the height would pass the bottom, it is capped there and the
                                // width recomputed from it, keeping the shape.
                                right = crop.left + (1 - crop.top) * imageHeight * ratio / imageWidth;
                            }
                        }
                        crop.right = right;
                        crop.bottom = bottom;
                    } else {
                        // Moves are clamped so the frame stays inside the image and keeps its
                        // size.
                        float dx = Math.max(-crop.left, Math.min(1 - crop.right, x - lastX));
                        float dy = Math.max(-crop.top, Math.min(1 - crop.bottom, y - lastY));
                        crop.offset(dx, dy);
                    }
                    invalidate();
                    break;
            }
            // Updated on every event, including the press, so the first move is measured from
            // where the finger went down.
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
