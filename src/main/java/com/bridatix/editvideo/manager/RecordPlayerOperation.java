/*
 * Top-level record of a player editing session, laid out for fastjson serialization. It holds the
 * canvas width and height, the per-layer RecordLayerOperation list and a list of ElementLayer
 * entries. The @JSONField annotations pin each property's JSON key and its output position, in the
 * order width, height, layerOperations, elementLayers. ElementLayer extends the shared layer
 * attributes with a type string, an id, effect and MV color/mask paths and text styling values. It
 * exists to record parameters and restore them, not to be edited. Both lists start empty, and
 * their setters store the caller's list reference.
 */
package com.bridatix.editvideo.manager;

import android.graphics.Color;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器操作集合的记录
 */
public class RecordPlayerOperation {
    /**
     * ordinal controls the position of this key in fastjson output and name sets the key text. Int
     * fields default to 0 until set.
     */
    @JSONField(ordinal = 1, name = "width")
    int width;                                 //宽度

    @JSONField(ordinal = 2, name = "height")
    int height;                                //高度

    /**
     * Eagerly created, so serializing a fresh record writes an empty array rather than null.
     */
    @JSONField(ordinal = 3, name = "layerOperations")
    List<RecordLayerOperation> layerOperations = new ArrayList<>();           //所有图层的操作列表

    /**
     * Kept separate from layerOperations so effect-type layers are restored as recorded without
     * going through per-layer operation records.
     */
    @JSONField(ordinal = 4, name = "elementLayers")
    List<ElementLayer> elementLayers = new ArrayList<>();          // 特效类图层,比如节日特效,mv特效,不考虑修改

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<RecordLayerOperation> getLayerOperations() {
        return layerOperations;
    }

    public void setLayerOperations(List<RecordLayerOperation> layerOperations) {
        this.layerOperations = layerOperations;
    }

    public List<ElementLayer> getElementLayers() {
        return elementLayers;
    }

    public void setElementLayers(List<ElementLayer> elementLayers) {
        this.elementLayers = elementLayers;
    }

    /**
     * 节日特效或单纯不考虑修改的图层, 比如MV特效,  不可编辑, 只负责记录参数和复原
     */
    class ElementLayer extends LayerAttribute {
        /**
         * A free-form string. Nothing in this class limits which values it may take.
         */
        String elementType;                         //图层的类型
        /**
         * The default is -1, so a stored -1 means no id was ever assigned.
         */
        int id = -1;                                //图层的对应的id, 默认为-1
        String effectPath;                          //节日特效的路径
        /**
         * Used as a pair with mvEffectMaskPath: one MP4 supplies color and the other supplies the
         * mask for a transparent composite.
         */
        String mvEffectColorPath;                   //mp4合成的彩色路径
        String mvEffectMaskPath;                    //mp4合成的蒙版路径

        String textContent;                         //文字图层文字
        /**
         * An int with a default of 0. Its scale is not checked by the setter.
         */
        int textTransparency = 0;                   //文字图层背景透明度
        /**
         * This and the following color fields are Android ARGB color ints. Each defaults to
         * Color.WHITE, opaque white.
         */
        int textColor = Color.WHITE;                       //文字图层文字颜色
        int textBorderColor = Color.WHITE;                 //文字图层边框颜色
        /**
         * Defaults to 0f, so no border size is recorded until one is set.
         */
        float textBorderSize = 0f;                   //文字图层边框尺寸
        int textBackgroundColor = Color.WHITE;             //文字图层背景颜色
        int textShaderColor = Color.WHITE;                 //文字图层阴影颜色

        /**
         * An explicit no-arg constructor. Because ElementLayer is a non-static inner class,
         * instances still need an enclosing RecordPlayerOperation.
         */
        public ElementLayer() {
        }

        public String getElementType() {
            return elementType;
        }

        public void setElementType(String elementType) {
            this.elementType = elementType;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMvEffectColorPath() {
            return mvEffectColorPath;
        }

        public void setMvEffectColorPath(String mvEffectColorPath) {
            this.mvEffectColorPath = mvEffectColorPath;
        }

        public String getMvEffectMaskPath() {
            return mvEffectMaskPath;
        }

        public void setMvEffectMaskPath(String mvEffectMaskPath) {
            this.mvEffectMaskPath = mvEffectMaskPath;
        }

        public String getTextContent() {
            return textContent;
        }

        public void setTextContent(String textContent) {
            this.textContent = textContent;
        }

        public int getTextTransparency() {
            return textTransparency;
        }

        public void setTextTransparency(int textTransparency) {
            this.textTransparency = textTransparency;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public int getTextBorderColor() {
            return textBorderColor;
        }

        public void setTextBorderColor(int textBorderColor) {
            this.textBorderColor = textBorderColor;
        }

        public float getTextBorderSize() {
            return textBorderSize;
        }

        public void setTextBorderSize(float textBorderSize) {
            this.textBorderSize = textBorderSize;
        }

        public int getTextBackgroundColor() {
            return textBackgroundColor;
        }

        public void setTextBackgroundColor(int textBackgroundColor) {
            this.textBackgroundColor = textBackgroundColor;
        }

        public int getTextShaderColor() {
            return textShaderColor;
        }

        public void setTextShaderColor(int textShaderColor) {
            this.textShaderColor = textShaderColor;
        }

        public String getEffectPath() {
            return effectPath;
        }

        public void setEffectPath(String effectPath) {
            this.effectPath = effectPath;
        }

        @Override
        public String toString() {
            // Prints elementType, id and the fields inherited from LayerAttribute, each on its own
            // line for easier log reading.
            return "ElementLayer{" +
                    "\nelementType='" + elementType + '\'' +
                     "\n, id=" + id +
                    "\n, order="+order +
                    "\n, path='" + path + '\'' +
                    "\n, filterPosition=" + filterPosition +
                    "\n, brightnessPercent2X=" + brightnessPercent2X +
                    "\n, contrastFilterPercent2X=" + contrastFilterPercent2X +
                    "\n, saturationFilterPercent2X=" + saturationFilterPercent2X +
                    "\n, sharpFilterPercent2X=" + sharpFilterPercent2X +
                    "\n, whiteBalanceFilterPercent2X=" + whiteBalanceFilterPercent2X +
                    "\n, hueFilterPercent2X=" + hueFilterPercent2X +
                    "\n, exposurePercent2X=" + exposurePercent2X +
                    "\n, opacityPercent=" + opacityPercent +
                    "\n, beauty=" + beauty +
                    "\n, volume=" + volume +
                    "\n, animationInPath='" + animationIn + '\'' +
                    "\n, animationOutPath='" + animationOut + '\'' +
                    "\n, animationGroups=" + animationGroups +
                    "\n, rotate=" + rotate +
                    "\n, width=" + width +
                    "\n, height=" + height +
                    "\n, centerPosition=" + centerPosition +
                    "\n, hasHorizontalFlip=" + hasHorizontalFlip +
                    "\n, hasVerticalFlip=" + hasVerticalFlip +
                    "\n, hasCropped=" + hasCropped +
                    "\n, cropLeft=" + cropLeft +
                    "\n, cropTop=" + cropTop +
                    "\n, cropWidth=" + cropWidth +
                    "\n, cropHeight=" + cropHeight +
                    "\n, cutStartTimeUs=" + cutStartTimeUs +
                    "\n, cutEndTimeUs=" + cutEndTimeUs +
                    '\n' + '}';
        }
    }

    @Override
    public String toString() {
        // Prints the two lists through their own toString methods, so each ElementLayer expands to
        // the multi-line form above.
        return "RecordPlayerOperation{" +
                "\n" +
                ", layerOperations=" + layerOperations +
                '\n' +
                ", elementLayers=" + elementLayers +
                '\n' + '}';
    }
}
