/*
 * Handles requests sent from WeChat: when WeChat asks to show a message, it starts this app's own
 * launch activity, or shows a toast if none is found, then closes itself.
 */
package com.synelia.plkuaikan.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.pelrizo.support.thirdauth.wechat.activity.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

    private void launchMainApp(ShowMessageFromWX.Req req) {
        WXAppExtendObject extendObject = (WXAppExtendObject) req.message.mediaObject;
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // 没有安装这个应用
        if (intent == null) {
            Toast.makeText(this, "未安装", Toast.LENGTH_LONG).show();
        } else {
            startActivity(intent);
        }
        // Finish in both branches so this entry activity does not stay open after handing off.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 4: show message from WeChat
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            // Other request types are ignored.
            launchMainApp((ShowMessageFromWX.Req) baseReq);
        }
    }

}
