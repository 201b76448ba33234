package com.talmeren.lib.core.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.talmeren.lib.LuaTestBase;
import com.talmeren.lib.core.functions.PickupPicFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class TakePhotoPluginTest extends LuaTestBase {

    private Intent pick(int methodId) {
        PickupPicFunction.apply(methodId);
        idle(0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        return picker.intent;
    }

    @Test
    public void pickedPictureReachesLuaCompressed() throws Exception {
        Intent picker = pick(9);
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(0);

        assertEquals(1, lua(9).size());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(lua(9).get(0), bounds);
        assertEquals(800, bounds.outWidth);
        assertEquals(600, bounds.outHeight);
        assertTrue(new File(lua(9).get(0)).length() <= 20 * 1024);
    }

    @Test
    public void cancelReachesLuaAsEmpty() {
        Intent picker = pick(10);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle(0);
        assertEquals(Collections.singletonList(""), lua(10));
    }
}
