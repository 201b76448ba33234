/*
 * Stand-in for the XianLiao open SDK (org.xianliao.im.sdk), which no registry serves: own code written
 * from this project's calls, with only what it calls. The XianLiao app is a host that is not here.
 * Requests go to the XianLiao app as intent extras; its answers come back the same way.
 */
package org.xianliao.im.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.xianliao.im.sdk.modelmsg.BaseReq;
import org.xianliao.im.sdk.modelmsg.BaseResp;
import org.xianliao.im.sdk.modelmsg.SendAuth;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

public class SGAPIFactory {
    public static final String SG_APP_PACKAGE = "org.xianliao";
    public static final String ACTION_REQUEST = "org.xianliao.im.sdk.action.REQUEST";

    public static ISGAPI createSGAPI(final Context context, final String appId) {
        return new ISGAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isSGAppInstalled()) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                Intent intent = new Intent(ACTION_REQUEST).setPackage(SG_APP_PACKAGE).putExtras(bundle)
                        .putExtra("_sg_app_id", registeredAppId)
                        .putExtra("_sg_caller_package", context.getPackageName());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean isSGAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(SG_APP_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, ISGAPIEventHandler handler) {
                int type = intent.getIntExtra(BaseResp.KEY_TYPE, 0);
                BaseResp resp = type == SendAuth.TYPE ? new SendAuth.Resp()
                        : type == SendMessageToSG.TYPE ? new SendMessageToSG.Resp() : null;
                if (resp == null) {
                    return false;
                }
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
                return true;
            }
        };
    }
}
