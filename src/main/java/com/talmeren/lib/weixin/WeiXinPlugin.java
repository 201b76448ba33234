/*
 * Holds the WeChat API handle for the app id taken from resources, creating and registering that
 * handle when the game activity is created. The entry activity later reaches api through the
 * plugin manager to decode WeChat's answers.
 */
package com.talmeren.lib.weixin;

import android.app.Activity;
import android.os.Bundle;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * api stays null until onCreate runs, so login, sharing and pay rely on the activity having been
 * created.
 */
public class WeiXinPlugin extends LifecycleObserverAdapter implements IPlugin {
	protected static final String TAG = WeiXinPlugin.class.getSimpleName();
	protected String id;
	public String APP_ID = "";
	public IWXAPI api;

	public WeiXinPlugin(String appid) {
		APP_ID = appid;
	}

	@Override
	public void initialize() {
		Cocos2dxActivityWrapper.getContext().addObserver(this);
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	void sendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		// Requests the user-info scope; WeChat's answer arrives at WXEntryActivity, not back in
		// this method.
		req.scope = "snsapi_userinfo";
		req.state = "none";
		api.sendReq(req);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		api.registerApp(APP_ID);
	}
}
