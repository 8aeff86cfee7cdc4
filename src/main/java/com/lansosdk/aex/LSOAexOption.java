package com.lansosdk.aex;

import com.lansosdk.box.LSOScaleType;

/**
 * How a picture or video that replaces a template layer is fitted into it.
 */
public class LSOAexOption {
    /**
     * This is the default for every layer until an update passes an option of its own.
     */
    public LSOScaleType scaleType = LSOScaleType.CROP_FILL_COMPOSITION;
}
