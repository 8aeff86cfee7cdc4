package com.lansosdk.box;

/**
 * Tells the edit render that an effect was added.
 */
final class EditEffectCompletedListener implements OnBridaTixSDKAddEffectCompletedListener {
    private LSOEditPlayerRender render;

    EditEffectCompletedListener(LSOEditPlayerRender render) {
        this.render = render;
    }

    @Override
    public final void onAddEffectCompleted() {
        this.render.onEffectAdded();
    }
}
