package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the host SDK's callback that hands a result back to JavaScript.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
