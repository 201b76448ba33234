package com.talmeren.lib.sgapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.xianliao.XianLiaoPlugin;

import org.xianliao.im.sdk.api.ISGAPIEventHandler;
import org.xianliao.im.sdk.modelmsg.BaseResp;
import org.xianliao.im.sdk.modelmsg.SendAuth;

/**
 * XianLiao answers the app here. A login answer's code goes to the plugin ("" when refused); a
 * share answer's error code goes as text, "0" meaning shared.
 */
public class SGEntryActivity extends Activity implements ISGAPIEventHandler {
	private static final String TAG = "LUA-" + SGEntryActivity.class.getSimpleName();
	private XianLiaoPlugin plugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plugin = (XianLiaoPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager()
				.findPluginByClass(XianLiaoPlugin.class).get(0);
		plugin.api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v(TAG, "onResp errCode:" + resp.errCode);
		if (resp instanceof SendAuth.Resp) {
			plugin.onLoginResp(resp.errCode == BaseResp.ERR_OK ? ((SendAuth.Resp) resp).code : "");
		} else {
			plugin.onShareResp(String.valueOf(resp.errCode));
		}
	}
}
