package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * A filter of the caller's own shaders, compiled by FilterFramebuffer when they are new (the
 * fragment shader without the inputImageTexture declaration the engine prepends).
 */
public class CustomShaderFilter extends LanSongFilter {

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * This is true from construction, so the first frame compiles the shaders; onShaderApplied
     * clears it, and the final shaders never set it again.
     */
    private boolean shaderChanged = true;

    public CustomShaderFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getCustomVertexShader() {
        return vertexShader;
    }

    public String getCustomFragmentShader() {
        return fragmentShader;
    }

    public boolean isShaderChanged() {
        return shaderChanged;
    }

    public void onShaderApplied() {
        shaderChanged = false;
    }
}
