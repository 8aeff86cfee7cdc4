package com.bridatix.common.mvp;

/**
 * A presenter attached to its screen's view while the screen lives.
 *
 * @param <V> the view the presenter reports to
 */
public class BasePresenter<V> {

    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /**
     * False once detachView has run; mView is then null until attachView is called again.
     */
    public boolean isViewAttached() {
        return mView != null;
    }
}
