/*
 * Stand-in for the XianLiao open SDK (org.xianliao.im.sdk), which no registry serves: own code written
 * from this project's calls, with only what it calls. The XianLiao app is a host that is not here.
 */
package org.xianliao.im.sdk.api;

import android.content.Intent;

import org.xianliao.im.sdk.modelmsg.BaseReq;

public interface ISGAPI {
    boolean registerApp(String appId);

    /** Starts the XianLiao app with the request; false where the app is missing. */
    boolean sendReq(BaseReq req);

    boolean isSGAppInstalled();

    /** Reads XianLiao's answer intent back into an answer for the handler; false if it holds none. */
    boolean handleIntent(Intent intent, ISGAPIEventHandler handler);
}
