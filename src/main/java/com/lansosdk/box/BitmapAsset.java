/*
 * Measures an image file at construction and decodes it on demand as an upright Bitmap. For JPEG
 * files the size and EXIF orientation come from ExifInterface, and width and height are swapped
 * for quarter turns; other formats are measured by LayerShader2. getBitmap decodes and rotates
 * under this object's lock, and recycle frees the bitmap so the next getBitmap decodes again.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public final class BitmapAsset {
     
    private String path;
    private int width; 
    private int height; 
    
    private Bitmap bitmap;
    
    private int rawWidth;    
    private int rawHeight;
    
    private int rotation = 0; 

    public BitmapAsset(String chromaKeyFilePath) throws Exception {
        super();

        boolean fileExist = FileUtils.fileExists(chromaKeyFilePath);

        if (!fileExist) {
            LSOLog.e("LSOBitmapAsset ERROR. File not exist. file videoPath is :" + chromaKeyFilePath);
            throw new Exception("LSOBitmapAsset ERROR. File not exist. file videoPath is :" + chromaKeyFilePath);
        }

        path = chromaKeyFilePath;
       
        // The extension is the text after the last dot, or empty when there is no dot, so "a.JPG"
        // gives "JPG".
        String ext;
        if (path != null) {
            int index = path.lastIndexOf('.');
            ext = index < 0 ? "" : path.substring(index + 1);
        } else {
            ext = "";
        }
         

        if ("jpg".equalsIgnoreCase(ext) || "JPEG".equalsIgnoreCase(ext)) {
            ExifInterface exifInterFace = null;

            try {
                exifInterFace = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed ExifInterface leaves rawWidth and rawHeight at 0, which the zero check
            // below turns into an exception; a missing size tag makes Integer.parseInt throw out
            // of the constructor.
            if (exifInterFace != null) {
                rawWidth = Integer.parseInt(exifInterFace.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                rawHeight = Integer.parseInt(exifInterFace.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                int rotate = exifInterFace.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (rotate) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0; 
                        break;
                }
            }

            // A 4000×3000 JPEG tagged ORIENTATION_ROTATE_90 reports width 3000 and height 4000,
            // which matches the bitmap getBitmap returns after rotation.
            if (rotation == 90 || rotation == 270) {
                width = rawHeight;
                height = rawWidth;

            } else {
                width = rawWidth;
                height = rawHeight;
            }
        } else {
            width = LayerShader2.getImageWidth(path);
            height = LayerShader2.getImageHeight(path);
        }

        if (width == 0 || height == 0) {
            LSOLog.e("LSOBitmapAsset ERROR.width or height is zero");
            throw new Exception("LSOBitmapAsset ERROR.width or height is zero");
        }
    }

    final public int getWidth() {
        return width;
    }

    final public int getHeight() {
        return height;
    }

    public final Bitmap getBitmap(){
        synchronized (this) {
            // A recycled bitmap is decoded again from path, so callers may recycle it and ask for
            // it later.
            if (bitmap == null || bitmap.isRecycled()) {
                if (path != null) {
                    Bitmap tmp = BitmapFactory.decodeFile(path);
                    if(rotation!=0){
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        // Rotating with the matrix and filtering produces a new bitmap, after
                        // which the unrotated decode is recycled to free its memory.
                        Bitmap result = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(),
                                tmp.getHeight(),
                                matrix, true);
                        tmp.recycle();
                        tmp = result;
                    }
                    bitmap=tmp;
                }
            }
            return bitmap;
        }
    }

    /**
     * Does nothing when no bitmap is held or when it was already recycled.
     */
    public final void recycle(){
        synchronized (this) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }

    }
}
