/*
 * Takes the WeChat plugin from the game activity's plugin manager, lets its api decode the intent
 * this activity was started with into onReq or onResp calls, and then finishes without showing
 * anything. Only auth answers are acted on; any other answer is only logged.
 */
package com.talmeren.lib.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.weixin.WeiXinBridge;
import com.talmeren.lib.weixin.WeiXinPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers the app here (it calls <package>.wxapi.WXEntryActivity). An auth answer's code
 * goes to Lua, or "" when WeChat refused.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "LUA-" + WXEntryActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the game activity to exist and hold a WeiXinPlugin; get(0) takes the first one
		// registered.
		WeiXinPlugin plugin = (WeiXinPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager()
				.findPluginByClass(WeiXinPlugin.class).get(0);
		plugin.api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
		if (resp instanceof SendAuth.Resp) {
			String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
			// The bridge is given the same code twice, first to store and then to report login.
			WeiXinBridge.setAuthCode(code);
			WeiXinBridge.onLoginResp(code);
		}
	}
}
