/*
 * Connects Lua to the GoogleplayPlugin that is registered in the activity's plugin manager.
 * isSupport reports whether billing setup succeeded. purchase forwards to the plugin on the UI
 * thread. The plugin reports results back through onConsumeResult, which runs on the GL thread and
 * hands a JSON string to the single registered Lua handler. That handler is released after one
 * use. onLoginResp follows the same pattern and falls back to a global Lua function.
 */
package com.talmeren.lib.googleplay;

import android.app.Activity;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleplayBridge {
    public static Activity mActivity = null;
	private static final String TAG = "LUA-" + GoogleplayBridge.class.getSimpleName();
	
	private static int luaCallbackHandler = -1;
	
	private static GoogleplayPlugin plugin = null;
	
	/**
	 * Caches the first matching plugin. When none is found it logs this and returns null, so the
	 * lookup is retried on the next call.
	 */
	private static GoogleplayPlugin getGoogleplayPlugin() {
		if (plugin != null) {
			return plugin;
		}
		
    	if (Cocos2dxActivityWrapper.getContext() != null) {
    		List<IPlugin> list = Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(GoogleplayPlugin.class);
    		if(list != null && list.size() > 0) {
    			plugin = (GoogleplayPlugin) list.get(0);
    			return plugin;
    		}      		
    	   	Log.d(TAG, "GoogleplayPlugin not found");
    	}
		return plugin;
	}
	
	/**
	 * Returns true only after the plugin's setup callback has set isInit, and false while setup is
	 * pending, after it fails, or when no plugin exists.
	 */
	public static boolean isSupport() {
		GoogleplayPlugin plugin = getGoogleplayPlugin();
		if (plugin == null) {
			return false;
		}
		return plugin.isInit;
	}
	
	public static void purchase(final String item, final String payload) {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable(){
			public void run() {
				GoogleplayPlugin plugin = getGoogleplayPlugin();
				if(plugin != null) plugin.purchaseItem(item, payload);
			}
    	});
	}
	
	/**
	 * Runs on the GL thread, where the handler is also consumed. The previous handle is released
	 * before it is replaced.
	 */
	public static void registerLuaCallbackHandler(int methodId) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable(){
			public void run() {
				if(luaCallbackHandler != -1){ 
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackHandler);
					luaCallbackHandler = -1;
				}
				luaCallbackHandler = methodId;
			}
    	});
	}
	
	/**
	 * Sends the same token, userid and result JSON shape as the Facebook login response.
	 */
	public static void onLoginResp(final String result, final String accessToken, final String userId) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable(){
			public void run() {
				String jsonresult = "";
				try {
			    	JSONObject jsonObj = new JSONObject();
			    	jsonObj.put("token", accessToken);
			    	jsonObj.put("userid", userId);
			    	jsonObj.put("result", result);

			    	jsonresult = jsonObj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(luaCallbackHandler != -1){ 
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackHandler, jsonresult);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackHandler);
					luaCallbackHandler = -1;
				} else {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onFacebookLoginResultGolbalCallback", jsonresult);
				}
			}
		});
	}
	
	/**
	 * Failure paths in the plugin pass empty strings, which gives receipt "", result false and
	 * signature "". When several consumes finish, only the first reaches a handler, because the
	 * handler is cleared after use.
	 */
	public static void onConsumeResult(final boolean isSuccess, final String json, final String signature) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable(){
			public void run() {
				String jsonresult = "";
				try {
			    	JSONObject jsonObj = new JSONObject();
			    	jsonObj.put("receipt", json);
			    	jsonObj.put("result", isSuccess);
			    	jsonObj.put("signature", signature);
			    	jsonresult = jsonObj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(luaCallbackHandler != -1){ 
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackHandler, jsonresult);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackHandler);
					luaCallbackHandler = -1;
				}
			}
		});
	}
}
