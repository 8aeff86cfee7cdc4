package com.wn.chanf.mvp;

/**
 * What every presenter of the live screens offers its view: leaving the screen.
 */
public interface BasePresenter {

    /**
     * Each implementation decides how; BaseActivity.bye() finishes its activity.
     */
    void bye();
}
