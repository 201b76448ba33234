/*
 * Static entry points let Lua code in a Cocos2d-x game drive the WeiXin SDK for authorization, the
 * install check, image and link sharing to a chat or the timeline, and payment, and they route
 * login results back into Lua. Most SDK requests are posted to the UI thread, while each Lua
 * callback runs on the GL thread through Cocos2dxLuaJavaBridge. The WeiXinPlugin is looked up
 * through the activity wrapper's plugin manager and cached, and when it is absent a request
 * quietly does nothing. An auth code reaches Lua only if registerGetAuthCodeHandler ran before
 * setAuthCode, since the stored handler is used once and then released.
 */
package com.talmeren.lib.weixin;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WeiXinBridge {
	public static Activity mActivity;
	private static final String TAG = "LUA-" + WeiXinBridge.class.getSimpleName();
	/**
	 * Lua function handle for the next auth code, where -1 means none. It is set and consumed on
	 * the GL thread.
	 */
	private static int getAuthCodeHandler = -1;
	/**
	 * Longest side, in pixels, of image thumbnails; link thumbnails are forced to this size on
	 * both sides.
	 */
	private static final int THUMB_SIZE = 100;
	private static WeiXinPlugin plugin = null;

	/**
	 * Returns the cached plugin, or takes the first WeiXinPlugin the plugin manager reports and
	 * caches it. A missing context or an empty result returns null without caching, so later calls
	 * retry the lookup.
	 */
	private static WeiXinPlugin getWeiXinPlugin() {
		if (plugin != null) {
			return plugin;
		}
		if (Cocos2dxActivityWrapper.getContext() == null) {
			return null;
		}
		List<IPlugin> plugins = Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(WeiXinPlugin.class);
		if (plugins != null && plugins.size() > 0) {
			plugin = (WeiXinPlugin) plugins.get(0);
			return plugin;
		}
		Log.d(TAG, "WeiXinPlugin not found");
		return null;
	}

	/**
	 * 发送授权请求
	 */
	public static void sendAuthRequest() {
		// Posted to the UI thread; if no plugin is found the request is dropped and Lua gets no
		// callback.
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WeiXinPlugin plugin = getWeiXinPlugin();
				if (plugin != null) {
					plugin.sendAuthRequest();
					Log.v(TAG, "======================sendAuthRequest====startOpenWeixin");
				}
			}
		});
	}

	/**
	 * 记录获取code回调
	 */
    public static void registerGetAuthCodeHandler(final int methodId) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Releasing the previous Lua function before overwriting keeps at most one handler
				// referenced. Running on the GL thread keeps every change to the field on the same
				// thread as its use in setAuthCode.
				if (getAuthCodeHandler != -1) {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(getAuthCodeHandler);
					getAuthCodeHandler = -1;
				}
				getAuthCodeHandler = methodId;
			}
		});
	}

	/**
	 * 检测微信是否已安装
	 */
	public static boolean isWXAppInstalled() {
		WeiXinPlugin plugin = getWeiXinPlugin();
		if (plugin == null) {
			return false;
		}
		// Runs on the calling thread, unlike the posted requests, and gives false when the plugin
		// is missing.
		return plugin.api.isWXAppInstalled();
	}

	/**
	 * 接收回调消息
	 */
	public static void setAuthCode(final String authCode) {
		Log.v(TAG, "setAuthCode:" + authCode + ", getAuthCodeHandler:" + getAuthCodeHandler);
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The handler is one-shot: it is called, released and reset to -1. A second code
				// that arrives without a new registration only reaches the log below.
				if (getAuthCodeHandler != -1) {
					Log.v(TAG, "Cocos2dxLuaJavaBridge.callLuaFunctionWithString:" + authCode);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getAuthCodeHandler, authCode);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(getAuthCodeHandler);
					getAuthCodeHandler = -1;
				}
				else {
					Log.v(TAG, "Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString:" + getAuthCodeHandler);
				}
			}
		});
	}

	/**
	 * Hands a login result to the Lua global onAuthCodeResultGolbalCallback on the GL thread. The
	 * Lua side must define a global with exactly that spelling, and no registered handler is
	 * involved.
	 */
	public static void onLoginResp(final String result) {
		Log.v(TAG, "onLoginResp:" + result);
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "Cocos2dxLuaJavaBridge=>onAuthCodeResultGolbalCallback:" + result);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onAuthCodeResultGolbalCallback", result);
			}
		});
	}

	/**
	 * Appends the current time in milliseconds to the type, so "img" becomes "img" followed by the
	 * millisecond digits; a null type gives only the digits.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Opens a path relative to the assets folder and returns null when the file cannot be opened
	 * or cannot be decoded as an image.
	 */
	private static Bitmap getImageFromAssetsFile(String fileName)
	{
		Bitmap image = null;
		AssetManager am = Cocos2dxActivityWrapper.getContext().getResources().getAssets();
		try
		{
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{

			e.printStackTrace();
		}
		return image;
	}
	/**
	 * 分享图片到微信
	 */
	public static void shareImageToWX(final String filePath) {
		Log.v(TAG,"filePath:"+filePath);
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a filesystem path is read here; unlike shareImageToWXPYQ, this method never
				// tries an asset path.
				Bitmap bmp = BitmapFactory.decodeFile(filePath);
				if (bmp == null) {
					Log.d(TAG, "shareImageToWX: " + filePath + " is not a picture");
					return;
				}
				float inWidth = bmp.getWidth();
				float inHeight = bmp.getHeight();
				float outWidth,outHeight;
				float landscapeWidth = 1280.0f;
				// Landscape images get width 1280 and all others get height 720, keeping the
				// aspect ratio: 2560x1440 becomes 1280x720 and 1080x1920 becomes 405x720. A square
				// image has ratio 1, takes the else branch and becomes 720x720.
				if (inWidth/inHeight > 1) {
					outWidth = landscapeWidth;
					outHeight = landscapeWidth/inWidth*inHeight;
				}
				else {
					outHeight = 720;
					outWidth = outHeight*inWidth/inHeight;
				}
				Bitmap bigbmp = Bitmap.createScaledBitmap(bmp, (int)outWidth, (int)outHeight, false);
				WXImageObject imgObj = new WXImageObject(bigbmp);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				// The thumbnail fits the longer side to THUMB_SIZE: 2560x1440 gives 100 by 56.25,
				// which the cast cuts to 100x56.
				if (inWidth > inHeight) {
					outWidth = THUMB_SIZE;
					outHeight = outWidth*inHeight/inWidth;
				}
				else {
					outHeight = THUMB_SIZE;
					outWidth = outHeight*inWidth/inHeight;
				}
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, (int)outWidth, (int)outHeight, false);
				// Recycled only after both scaled copies have been made from it, because each
				// createScaledBitmap call reads its pixels.
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession; // 会话

				WeiXinPlugin plugin = getWeiXinPlugin();
				if (plugin != null) {
					plugin.api.sendReq(req);
				}
			}
		});
	}
	/**
	 * 分享图片到微信朋友圈
	 */
	public static void shareImageToWXPYQ(final String filePath) {
		Log.v(TAG,"filePath:"+filePath);
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp;
				// A leading slash marks an absolute file path; any other path is loaded from the
				// assets folder. Apart from this and the timeline scene, the steps match
				// shareImageToWX.
				if(filePath.startsWith("/")){
                    bmp = BitmapFactory.decodeFile(filePath);
				}else{
                    bmp = getImageFromAssetsFile(filePath);
				}
				if (bmp == null) {
					Log.d(TAG, "shareImageToWXPYQ: " + filePath + " is not a picture");
					return;
				}
				float inWidth = bmp.getWidth();
				float inHeight = bmp.getHeight();
				float outWidth,outHeight;
				float landscapeWidth = 1280.0f;
				if (inWidth/inHeight > 1) {
					outWidth = landscapeWidth;
					outHeight = landscapeWidth/inWidth*inHeight;
				}
				else {
					outHeight = 720;
					outWidth = outHeight*inWidth/inHeight;
				}
				Bitmap bigbmp = Bitmap.createScaledBitmap(bmp, (int)outWidth, (int)outHeight, false);
				WXImageObject imgObj = new WXImageObject(bigbmp);
				
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				if (inWidth > inHeight) {
					outWidth = THUMB_SIZE;
					outHeight = outWidth*inHeight/inWidth;
				}
				else {
					outHeight = THUMB_SIZE;
					outWidth = outHeight*inWidth/inHeight;
				}
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, (int)outWidth, (int)outHeight, false);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈

				WeiXinPlugin plugin = getWeiXinPlugin();
				if (plugin != null) {
					plugin.api.sendReq(req);
				}
			}
		});
	}

	/**
	 * 分享URL到微信
	 */
	public static void shareURLToWX(final String url, final String title, final String description) {
		Log.v(TAG,"url:"+url+" title:"+title+" description:"+description);

		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		      	WXWebpageObject webpage = new WXWebpageObject();

		      	webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;

			    // The thumbnail always comes from the fixed asset res/share.jpg, and if that asset
			    // is missing the share is abandoned before anything is sent.
			    Bitmap bmp = getImageFromAssetsFile("res/share.jpg");
				if( bmp == null ) {
					Log.d(TAG,"shareURLToWX:  bmp "+" res/share.jpg is null ");
					return;
				}

		        // Scaled to a fixed 100x100 with filtering, so a non-square asset is stretched
		        // rather than fitted.
		        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		        bmp.recycle();
		        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		        SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
		        req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession; // 会话

				WeiXinPlugin plugin = getWeiXinPlugin();
				if (plugin != null) {
					plugin.api.sendReq(req);
				}
			}
		});

	}

	/**
	 * 分享URL到微信朋友圈
	 */
	public static void shareURLToWXPYQ(final String url, final String title, final String description) {
		Log.v(TAG,"url:"+url+" title:"+title+" description:"+description);

		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		      	// Same steps as shareURLToWX; only the target scene differs.
		      	WXWebpageObject webpage = new WXWebpageObject();
		      	
		      	webpage.webpageUrl = url;
		        WXMediaMessage msg = new WXMediaMessage(webpage);
		        msg.title = title;
		        msg.description = description;
		        
			    Bitmap bmp = getImageFromAssetsFile("res/share.jpg");
				if( bmp == null )
				{
					Log.d(TAG,"shareURLToWX:  bmp " + " res/share.jpg is null ");
					return;
				}

		        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		        bmp.recycle();
		        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		        SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
		        req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈

				WeiXinPlugin plugin = getWeiXinPlugin();
				if (plugin != null) {
					plugin.api.sendReq(req);
				}
			}
		});
	}

	/**
	 * 从微信支付
     */
	public static void pay(final String partnerId, final String prepayId, final String packageValue, final String nonceStr, final String timeStamp, final String sign){
		// Returns silently without a plugin, and the appId comes from the plugin rather than from
		// the caller.
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WeiXinPlugin plugin = getWeiXinPlugin();
				if (plugin == null) {
					return;
				}
				PayReq request = new PayReq();
				request.appId = plugin.APP_ID;
				request.partnerId = partnerId;
				request.prepayId= prepayId;
				// The packageValue argument is not read; the request always carries this fixed
				// string.
				request.packageValue = "Sign=WXPay";
				request.nonceStr= nonceStr;
				request.timeStamp= timeStamp;
				request.sign= sign;
				plugin.api.sendReq(request);
			}
		});
    }
}
