/*
 * Four fixed mode values with no fields or behaviour of their own.
 */
package com.lansosdk.box;

public enum SdkMode {
    DEVELOP, TEST, CUSTOM, REVERSE;
}
