package com.lansosdk.box;

/**
 * Slot of a camera layer for its background blur (LSOCamLayer keeps one, empty until a blur is
 * set).
 */
final class BlurHolder {
}
