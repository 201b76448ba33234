/*
 * Registers with the activity through initialize, then in onCreate sets up the Facebook SDK and
 * one CallbackManager shared by the login callback and every share dialog. Login and share screens
 * report back through the activity's onActivityResult, which this plugin hands to the
 * CallbackManager. The manager then calls the matching callback, which reduces the outcome to a
 * word for FacebookBridge.
 */
package com.talmeren.lib.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

import java.util.Arrays;

/**
 * Facebook login and sharing. The app id comes from the manifest's meta-data
 * com.facebook.sdk.ApplicationId. Outcomes go to FacebookBridge: "success", "cancel" or "error".
 */
public class FacebookPlugin extends LifecycleObserverAdapter implements IPlugin {
	protected static final String TAG = "LUA-" + FacebookPlugin.class.getSimpleName();
	protected String id;
	/**
	 * Created in onCreate; onActivityResult, login results and sharing all depend on it.
	 */
	private CallbackManager callbackManager;

	/**
	 * One callback reused by every share dialog; only the outcome word is passed on, not the
	 * result's contents.
	 */
	private final FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			FacebookBridge.onShareResp("success");
		}

		@Override
		public void onCancel() {
			FacebookBridge.onShareResp("cancel");
		}

		@Override
		public void onError(FacebookException error) {
			Log.e(TAG, "share error", error);
			FacebookBridge.onShareResp("error");
		}
	};

	@Override
	public void initialize() {
		Cocos2dxActivityWrapper.getContext().addObserver(this);
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Given the application context, so the SDK does not keep the activity alive.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		// Registered on the LoginManager singleton, so the result of any login call arrives here.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				// On success, the bridge also receives the access token and user id; cancel and
				// error send empty strings in their place.
				FacebookBridge.onLoginResp("success", result.getAccessToken().getToken(), result.getAccessToken().getUserId());
			}

			@Override
			public void onCancel() {
				FacebookBridge.onLoginResp("cancel", "", "");
			}

			@Override
			public void onError(FacebookException error) {
				Log.e(TAG, "login error", error);
				FacebookBridge.onLoginResp("error", "", "");
			}
		});
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Without this forward, neither the login callback nor the share callback would ever fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void login(Activity activity) {
		// Requests only public_profile; the result arrives later through onActivityResult and the
		// callback registered in onCreate.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * tag becomes the post's hashtag and content its quote.
	 */
	public void sharedLink(String url, String tag, String content) {
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setShareHashtag(new ShareHashtag.Builder().setHashtag(tag).build())
				.setQuote(content)
				.build();
		show(linkContent);
	}

	public void sharedPhoto(String url, String filePath) {
		// decodeFile loads the whole image into memory and returns null for a path it cannot
		// decode.
		SharePhoto photo = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(filePath)).build();
		SharePhotoContent photoContent = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.setContentUrl(Uri.parse(url))
				.build();
		show(photoContent);
	}

	private void show(ShareContent content) {
		// A new dialog is built for each share, attached to the game activity and to the shared
		// CallbackManager so that its result reaches shareCallback.
		ShareDialog dialog = new ShareDialog(Cocos2dxActivityWrapper.getContext());
		dialog.registerCallback(callbackManager, shareCallback);
		dialog.show(content);
	}
}
