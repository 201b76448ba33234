/*
 * Connects Lua to the FacebookPlugin that is registered in the activity's plugin manager. Login,
 * logout and share requests run on the UI thread and do nothing when no plugin is found. Their
 * results arrive through onLoginResp and onShareResp, which run on the GL thread and deliver to
 * the single registered Lua handler. That handler is used once and then released. A login result
 * that arrives with no handler registered goes to a global Lua function instead.
 */
package com.talmeren.lib.facebook;

import android.app.Activity;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge {
    public static Activity mActivity = null;
	private static final String TAG = "LUA-" + FacebookBridge.class.getSimpleName();
	/**
	 * One-shot Lua function handle, or -1 for none. It is set on the GL thread and consumed there
	 * by the response callbacks.
	 */
	private static int luaCallbackHandler = -1;
	
	private static FacebookPlugin plugin = null;
	
	/**
	 * Caches the first matching plugin after a successful lookup. When the activity is null or no
	 * plugin matches, null is returned and the lookup is retried on the next call.
	 */
	private static FacebookPlugin getFacebookPlugin() {
		if (plugin != null) {
			return plugin;
		}
		
    	if (Cocos2dxActivityWrapper.getContext() != null) {
    		List<IPlugin> list = Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(FacebookPlugin.class);
    		if(list != null && list.size() > 0) {
    			plugin = (FacebookPlugin) list.get(0);
    			return plugin;
    		}
    	}
		return plugin;
	}
	
	public static void loginRequest() {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable(){
			public void run() {
				FacebookPlugin plugin = getFacebookPlugin();
				if(plugin != null) plugin.login(Cocos2dxActivityWrapper.getContext());
			}
    	});
	}
	
	public static void logout() {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable(){
			public void run() {
				FacebookPlugin plugin = getFacebookPlugin();
				if(plugin != null) plugin.logout();
			}
    	});
	}
	
	
	/**
	 * Runs on the GL thread, like the response callbacks, so that replacing the handler is ordered
	 * with respect to their use of it. Any previous handle is released first.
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
	 * Packs the values under the keys token, userid and result. If building the JSON throws, an
	 * empty string is delivered instead.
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
				
				// A registered handler gets the result once and is then cleared. Without a
				// handler, the global Lua function is called.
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
	
	public static void sharedLink(final String url, final String tag, final String content) {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable(){
			public void run() {
				FacebookPlugin plugin = getFacebookPlugin();
				if(plugin != null) plugin.sharedLink(url,tag,content);
			}
    	});
	}
	
	public static void sharedPhoto(final String url, final String filePath) {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable(){
			public void run() {
				FacebookPlugin plugin = getFacebookPlugin();
				if(plugin != null) plugin.sharedPhoto(url, filePath);
			}
    	});
	}
	
	public static void onShareResp(final String result) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable(){
			public void run() {
				// The share result is passed on unchanged, and it is dropped when no handler is
				// registered.
				if(luaCallbackHandler != -1){ 
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackHandler, result);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackHandler);
					luaCallbackHandler = -1;
				}
			}
		});
	}
}
