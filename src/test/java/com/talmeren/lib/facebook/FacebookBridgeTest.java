package com.talmeren.lib.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.talmeren.lib.LuaTestBase;

import java.lang.reflect.Method;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookBridgeTest extends LuaTestBase {

    private Intent started() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static JSONObject lastJson(int handle) throws Exception {
        return new JSONObject(lua(handle).get(lua(handle).size() - 1));
    }

    @Test
    public void loginCancelledOrSucceededReachesHandle() throws Exception {
        FacebookBridge.registerLuaCallbackHandler(13);
        FacebookBridge.loginRequest();
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        idle(0);
        assertEquals("cancel", lastJson(13).getString("result"));

        // Facebook's sign-in is a host that is not here: its answer is what the SDK's own
        // LoginClient.Result would carry, and the profile it would fetch is already cached.
        FacebookBridge.registerLuaCallbackHandler(14);
        FacebookBridge.loginRequest();
        Intent login = started();
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("TOKEN1", FacebookSdk.getApplicationId(), "USER1",
                Collections.singletonList("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null);
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        Method cacheProfile = Class.forName("com.facebook.internal.ProfileInformationCache")
                .getMethod("putProfileInformation", String.class, JSONObject.class);
        cacheProfile.setAccessible(true);
        cacheProfile.invoke(null, "TOKEN1", new JSONObject().put("id", "USER1").put("name", "Player"));
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) createTokenResult.invoke(null, request, token));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, answer);
        idle(0);
        JSONObject success = lastJson(14);
        assertEquals("success", success.getString("result"));
        assertEquals("TOKEN1", success.getString("token"));
        assertEquals("USER1", success.getString("userid"));
    }

    @Test
    public void sharedLinkCancelledReachesHandle() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FacebookBridge.registerLuaCallbackHandler(15);
        FacebookBridge.sharedLink("https://example.com/room", "#game", "Come and play");
        Intent share = started();
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(share, null, new FacebookOperationCanceledException()));
        idle(0);
        assertEquals(Collections.singletonList("cancel"), lua(15));
    }
}
