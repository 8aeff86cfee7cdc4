package com.lansosdk.aex.model;

/**
 * The text content of a template's text layer.
 */
public final class TextDocument {
}
