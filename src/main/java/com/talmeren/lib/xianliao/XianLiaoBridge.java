/*
 * Static entry points let Lua drive the XianLiao SDK for login, the install check, and sharing an
 * image, a game-room invite or text. SDK requests are posted to the UI thread and Lua callbacks
 * run on the GL thread. XianLiaoPlugin reports results through onResp: type 1 goes to the one-shot
 * handler stored by registerXianLiaoCallbackHandler, and type 2 goes to a named Lua global. The
 * plugin is found once through the activity wrapper's plugin manager and cached, and without it
 * requests are dropped.
 */
package com.talmeren.lib.xianliao;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.weixin.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.xianliao.im.sdk.modelmsg.SGGameObject;
import org.xianliao.im.sdk.modelmsg.SGImageObject;
import org.xianliao.im.sdk.modelmsg.SGMediaMessage;
import org.xianliao.im.sdk.modelmsg.SGTextObject;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

public class XianLiaoBridge {
	private static final int THUMB_SIZE = 100;
	public static Activity mActivity;
	private static final String TAG = "LUA-" + XianLiaoBridge.class.getSimpleName();
	/**
	 * One-shot Lua handle for the next share result, where -1 means none. It is set and consumed
	 * on the GL thread.
	 */
	private static int luaCallbackHandler = -1;

	private static XianLiaoPlugin plugin = null;

	/**
	 * The first match is cached; a miss returns null without caching, so the next call searches
	 * again.
	 */
	private static XianLiaoPlugin getXianLiaoPlugin() {
		if (plugin != null) {
			return plugin;
		}
		if (Cocos2dxActivityWrapper.getContext() == null) {
			return null;
		}
		List<IPlugin> plugins = Cocos2dxActivityWrapper.getContext().getPluginManager().findPluginByClass(XianLiaoPlugin.class);
		if (plugins != null && plugins.size() > 0) {
			plugin = (XianLiaoPlugin) plugins.get(0);
			return plugin;
		}
		Log.d(TAG, "XianLiaoPlugin not found");
		return null;
	}
	/**
	 * 发送授权请求
	 */
	public static void loginRequest() {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XianLiaoPlugin plugin = getXianLiaoPlugin();
				if (plugin != null) {
					// The result of this auth request comes back later through
					// XianLiaoPlugin.onLoginResp as onResp type 2.
					plugin.login();
					Log.v(TAG, "======================loginRequest====startOpenXianLiao");
				}
			}
		});
	}

	/**
	 * 记录获取code回调
	 */
	public static void registerXianLiaoCallbackHandler(final int methodId) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Any previous handler is released first, so at most one Lua function is held, and
				// the field only changes on the GL thread.
				if (luaCallbackHandler != -1) {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackHandler);
					luaCallbackHandler = -1;
				}
				luaCallbackHandler = methodId;
			}
		});
	}

	/**
	 * 检测闲聊是否已安装
	 */
	public static boolean isXLAppInstalled() {
		XianLiaoPlugin plugin = getXianLiaoPlugin();
		if (plugin == null) {
			return false;
		}
		// Checked on the calling thread, and false when no plugin is registered.
		return plugin.api.isSGAppInstalled();
	}


	/**
	 * 接收回调消息
	 * @param type 1: 分享结果, 2: 登录结果
	 */
	public static void onResp(final int type, final String result) {
		Log.v(TAG, "onResp:" + result + ", luaCallbackHandler:" + luaCallbackHandler);
		Cocos2dxActivityWrapper.getContext().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Type 1 (share) calls the registered handler once, then releases and clears it;
				// with none registered the result is dropped. Type 2 (login) always goes to the
				// global onXianliaoLoginGlobalCallback, and any other type is ignored.
				if (type == 1) {
					if (luaCallbackHandler != -1) {
						Log.v(TAG, "registerXianLiaoCallbackHandler->onResp:" + result);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackHandler, result);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackHandler);
						luaCallbackHandler = -1;
					}
				} else if (type == 2) {
					Log.v(TAG, "onXianliaoLoginGlobalCallback->setAuthCode:" + result);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onXianliaoLoginGlobalCallback", result);
				}
			}
		});
	}

	/**
	 * Appends the current millisecond count to the type; a null type yields only the digits.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Reads from the assets folder and gives null on an open error or on data that cannot be
	 * decoded.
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
	 * 分享图片到闲聊
	 */
	public static void shareImageToXL(final String filePath) {
		Log.v(TAG,"filePath:"+filePath);
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = BitmapFactory.decodeFile(filePath);
				if (bmp == null) {
					Log.d(TAG, "shareImageToXL: " + filePath + " is not a picture");
					return;
				}
				float inWidth = bmp.getWidth();
				float inHeight = bmp.getHeight();
				float outWidth,outHeight;
				float landscapeWidth = 1280.0f;
				// Landscape images go to width 1280 and others to height 720, so 3000x1500 becomes
				// 1280x640.
				if (inWidth/inHeight > 1) {
					outWidth = landscapeWidth;
					outHeight = landscapeWidth/inWidth*inHeight;
				}
				else {
					outHeight = 720;
					outWidth = outHeight*inWidth/inHeight;
				}
				Bitmap bigbmp = Bitmap.createScaledBitmap(bmp, (int)outWidth, (int)outHeight, false);
				SGImageObject imageObject = new SGImageObject(bigbmp);

				SGMediaMessage msg = new SGMediaMessage();
				msg.mediaObject = imageObject;
				// The longer side goes to THUMB_SIZE, so 3000x1500 gives a 100x50 thumbnail.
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

				SendMessageToSG.Req req = new SendMessageToSG.Req();
				// Every image share uses this fixed transaction tag and scene 0.
				req.transaction = "t_image";
				req.mediaMessage = msg;
				req.scene = 0;

				XianLiaoPlugin plugin = getXianLiaoPlugin();
				if (plugin != null) {
					plugin.api.sendReq(req);
				}
			}
		});
	}

	public static void shareInviteToXL(final String roomId, final String roomToken, final String url, final String title,
									   final String description, final String thumbFile) {
		Log.v(TAG,"roomId:" + roomId + " title:" + title + " description:" + description + " thumbFile:" + thumbFile + " url:" + url);

		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// thumbFile is read only from the assets folder, and if it cannot be loaded
				// nothing is sent.
				Bitmap bmp = getImageFromAssetsFile(thumbFile);
				if( bmp == null ) {
					Log.d(TAG,"shareURLToWX:  bmp "+" res/share.jpg is null ");
					return;
				}
				// The 100x100 thumbnail becomes the game object's image, with the room id, token
				// and download url attached.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				SGGameObject gameObject = new SGGameObject(thumbBmp);
				gameObject.roomId = roomId;
				gameObject.roomToken = roomToken;
				gameObject.androidDownloadUrl = url;
				SGMediaMessage msg = new SGMediaMessage();
				msg.mediaObject = gameObject;
				msg.title = title;
				msg.description = description;

				SendMessageToSG.Req req = new SendMessageToSG.Req();
				req.transaction = "t_game";
				req.mediaMessage = msg;
				req.scene = 0;

				XianLiaoPlugin plugin = getXianLiaoPlugin();
				if (plugin != null) {
					plugin.api.sendReq(req);
				}
			}
		});
	}
	/**
	 * 分享文本到闲聊
     */
	public static void shareTextToXL(final String url, final String title, final String description) {
		Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SGTextObject textObject = new SGTextObject();
				// Only description becomes the message text; url and title are not read.
				textObject.text = description;
				SGMediaMessage msg = new SGMediaMessage();
				msg.mediaObject = textObject;

				SendMessageToSG.Req req = new SendMessageToSG.Req();
				req.transaction = "t_text";
				req.mediaMessage = msg;
				req.scene = 0;

				XianLiaoPlugin plugin = getXianLiaoPlugin();
				if (plugin != null) {
					plugin.api.sendReq(req);
				}
			}
		});
	}
}
