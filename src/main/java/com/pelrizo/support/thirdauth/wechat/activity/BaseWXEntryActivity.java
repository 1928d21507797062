/*
 * Each WeChat intent, the first in onCreate and later ones in onNewIntent, is passed to
 * handleIntent of an IWXAPI built from the wx_app_id string resource. onResp closes the screen,
 * while onReq is left to subclasses.
 */
package com.pelrizo.support.thirdauth.wechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.synelia.plkuaikan.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Hands the intents WeChat sends to the WeChat SDK, which calls back onReq or onResp. */
public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    protected IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        finish();
    }
}
