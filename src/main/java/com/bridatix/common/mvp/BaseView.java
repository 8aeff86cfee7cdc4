/*
 * Callbacks a screen implements to show errors, loading indicators and short messages.
 */
package com.bridatix.common.mvp;

public interface BaseView {

    void onError(String msg);

    void showLoading(String str);

    void onToast(String txt, boolean isLong);

    void hideLoading();

}
