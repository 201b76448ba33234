/*
 * Holds the XianLiao app id and SDK api and ties them to the activity lifecycle. initialize
 * registers the plugin as an observer, and onCreate then builds and registers the api. Results
 * come back through onShareResp and onLoginResp, which forward to XianLiaoBridge.onResp as types 1
 * and 2.
 */
package com.talmeren.lib.xianliao;

import android.app.Activity;
import android.os.Bundle;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

import org.xianliao.im.sdk.api.ISGAPI;
import org.xianliao.im.sdk.api.SGAPIFactory;
import org.xianliao.im.sdk.modelmsg.SendAuth;

public class XianLiaoPlugin extends LifecycleObserverAdapter implements IPlugin {
	protected static final String TAG = XianLiaoPlugin.class.getSimpleName();
	protected String id;
	public String APP_ID = "";
	public ISGAPI api;
	
	public XianLiaoPlugin(String appid) {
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

	/**
	 * Needs api, which is set only once onCreate has run.
	 */
	void login() {
		SendAuth.Req req = new SendAuth.Req();
		req.state = "none";
		api.sendReq(req);
	}
	public void onShareResp(String result) {
		XianLiaoBridge.onResp(1, result);
	}
	public void onLoginResp(String code) {
		XianLiaoBridge.onResp(2, code);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		api = SGAPIFactory.createSGAPI(activity, APP_ID);
		api.registerApp(APP_ID);
	}
}
