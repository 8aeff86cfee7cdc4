package com.lansosdk.box.filter;

/**
 * A pass-through stage over a texture of the given type, e.g. the camera's external texture.
 */
public class TextureFilter extends PlainFilter {

    private final TextureType type;

    /**
     * The type fixes which GL target the stage's input texture binds to.
     */
    public TextureFilter(TextureType type) {
        this.type = type;
    }

    @Override
    TextureType getTextureType() {
        return type;
    }
}
