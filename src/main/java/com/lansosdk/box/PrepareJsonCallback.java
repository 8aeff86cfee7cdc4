package com.lansosdk.box;

/**
 * The callback of a template parsed from a json path: the same hand-back as PrepareTemplateCallback.
 */
public final class PrepareJsonCallback extends PrepareTemplateCallback {

    public PrepareJsonCallback(LSOVLogModule module) {
        super(module);
    }
}
