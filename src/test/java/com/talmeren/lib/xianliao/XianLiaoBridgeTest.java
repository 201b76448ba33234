package com.talmeren.lib.xianliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.talmeren.lib.LuaTestBase;
import com.talmeren.lib.sgapi.SGEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xianliao.im.sdk.api.SGAPIFactory;
import org.xianliao.im.sdk.modelmsg.BaseResp;
import org.xianliao.im.sdk.modelmsg.SendAuth;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

public class XianLiaoBridgeTest extends LuaTestBase {

    private void installXianLiao() {
        PackageInfo app = new PackageInfo();
        app.packageName = SGAPIFactory.SG_APP_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    private Intent sentToXianLiao() {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(SGAPIFactory.SG_APP_PACKAGE, request.getPackage());
        return request;
    }

    @Test
    public void loginGoesToXianLiaoOnlyWhereInstalled() {
        assertFalse(XianLiaoBridge.isXLAppInstalled());
        XianLiaoBridge.loginRequest();
        assertNull(shadowOf(activity).getNextStartedActivity());

        installXianLiao();
        assertTrue(XianLiaoBridge.isXLAppInstalled());
        XianLiaoBridge.loginRequest();
        Intent login = sentToXianLiao();
        assertEquals(SendAuth.TYPE, login.getIntExtra(BaseResp.KEY_TYPE, 0));
        assertEquals("none", login.getStringExtra(SendAuth.KEY_STATE));
    }

    @Test
    public void answersReachLua() {
        Robolectric.buildActivity(SGEntryActivity.class, new Intent().putExtra(BaseResp.KEY_TYPE, SendAuth.TYPE)
                .putExtra(SendAuth.KEY_CODE, "XL7")).create();
        XianLiaoBridge.registerXianLiaoCallbackHandler(12);
        Intent shared = new Intent().putExtra(BaseResp.KEY_TYPE, SendMessageToSG.TYPE).putExtra(BaseResp.KEY_ERR_CODE, 0);
        Robolectric.buildActivity(SGEntryActivity.class, shared).create();
        idle(0);
        Robolectric.buildActivity(SGEntryActivity.class, shared).create();
        idle(0);
        assertEquals(Collections.singletonList("XL7"), global("onXianliaoLoginGlobalCallback"));
        assertEquals(Collections.singletonList("0"), lua(12));
    }

    @Test
    public void sharesSendTheirRequests() throws Exception {
        installXianLiao();
        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        XianLiaoBridge.shareImageToXL(picture.getPath());
        Intent image = sentToXianLiao();
        assertEquals("t_image", image.getStringExtra(BaseResp.KEY_TRANSACTION));
        assertNotNull(image.getByteArrayExtra("_sg_image_data"));

        XianLiaoBridge.shareInviteToXL("room9", "token9", "https://example.com/apk", "Join", "Room 9", "res/share.jpg");
        Intent invite = sentToXianLiao();
        assertEquals("t_game", invite.getStringExtra(BaseResp.KEY_TRANSACTION));
        assertEquals("room9", invite.getStringExtra("_sg_room_id"));
        assertEquals("token9", invite.getStringExtra("_sg_room_token"));
        assertEquals("https://example.com/apk", invite.getStringExtra("_sg_android_download_url"));

        XianLiaoBridge.shareTextToXL("https://example.com", "Title", "Hello");
        Intent text = sentToXianLiao();
        assertEquals("t_text", text.getStringExtra(BaseResp.KEY_TRANSACTION));
        assertEquals("Hello", text.getStringExtra("_sg_text"));
    }
}
