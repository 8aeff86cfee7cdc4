/*
 * Adds no code of its own; all behaviour comes from AbsWXCallbackActivity.
 */
package com.wn.cutvideo.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
