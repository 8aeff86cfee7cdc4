package com.lansosdk.box;

/**
 * Export size: the composition is scaled, keeping its ratio, so its shorter side is the given
 * number of pixels (MediaUtils.scaleTo480P ... scaleTo4K).
 */
public enum LSOExportType {
    TYPE_480P, TYPE_540P, TYPE_720P, TYPE_1080P, TYPE_4K
}
