package com.lansosdk.box;

import com.lansosdk.aex.TemplateInfo;

/**
 * Hands a parsed VLog template (or null on failure) back to its module.
 */
public class PrepareTemplateCallback {
    private final LSOVLogModule module;

    public PrepareTemplateCallback(LSOVLogModule module) {
        this.module = module;
    }

    public void onTemplateParsed(TemplateInfo template) {
        LSOVLogModule.onTemplateParsed(module, template);
    }
}
