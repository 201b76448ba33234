package com.talmeren.lib.weixin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talmeren.lib.LuaTestBase;
import com.talmeren.lib.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeiXinBridgeTest extends LuaTestBase {
    private final List<BaseReq> sent = new ArrayList<>();

    /** Puts a recording IWXAPI in place of the WeChat app. */
    private void recordRequests() {
        plugin().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
    }

    private WeiXinPlugin plugin() {
        return (WeiXinPlugin) activity.getPluginManager().findPluginByClass(WeiXinPlugin.class).get(0);
    }

    private static int[] size(byte[] picture) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    @Test
    public void loginCodeReachesHandleOnceAndGlobalCallback() {
        recordRequests();
        WeiXinBridge.registerGetAuthCodeHandler(11);
        WeiXinBridge.sendAuthRequest();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "CODE42";
        entry.onResp(ok);
        idle(0);
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        refused.code = "IGNORED";
        entry.onResp(refused);
        idle(0);
        assertEquals(Collections.singletonList("CODE42"), lua(11));
        assertEquals(Arrays.asList("CODE42", ""), global("onAuthCodeResultGolbalCallback"));
    }

    @Test
    public void sharesSendScaledPicturesAndWebpage() throws Exception {
        recordRequests();
        File picture = new File(activity.getFilesDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(2560, 1440, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WeiXinBridge.shareImageToWXPYQ("res/missing.jpg");
        assertTrue(sent.isEmpty());
        WeiXinBridge.shareImageToWX(picture.getPath());
        WeiXinBridge.shareImageToWXPYQ("res/share.jpg");
        WeiXinBridge.shareURLToWX("https://example.com/room", "Title", "Come and play");

        SendMessageToWX.Req image = (SendMessageToWX.Req) sent.get(0);
        assertEquals(0, image.scene);
        assertArrayEquals(new int[]{1280, 720}, size(((WXImageObject) image.message.mediaObject).imageData));
        assertArrayEquals(new int[]{100, 56}, size(image.message.thumbData));
        assertEquals(1, ((SendMessageToWX.Req) sent.get(1)).scene);
        SendMessageToWX.Req url = (SendMessageToWX.Req) sent.get(2);
        assertEquals(0, url.scene);
        assertEquals("https://example.com/room", ((WXWebpageObject) url.message.mediaObject).webpageUrl);
        assertEquals("Title", url.message.title);
        assertEquals("Come and play", url.message.description);
        assertArrayEquals(new int[]{100, 100}, size(url.message.thumbData));
    }

    @Test
    public void paySendsPayReq() {
        recordRequests();
        WeiXinBridge.pay("partner", "prepay", "ignored", "nonce", "1700000000", "sign");
        PayReq pay = (PayReq) sent.get(0);
        assertEquals(plugin().APP_ID, pay.appId);
        assertEquals("partner", pay.partnerId);
        assertEquals("prepay", pay.prepayId);
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals("nonce", pay.nonceStr);
        assertEquals("1700000000", pay.timeStamp);
        assertEquals("sign", pay.sign);
    }

    @Test
    public void weChatIsNotInstalledHere() {
        assertFalse(WeiXinBridge.isWXAppInstalled());
    }
}
