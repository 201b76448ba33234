/*
 * Returns the data URI of the activity's current intent as a string, such as the link that opened
 * the app, or an empty string when the intent has no data.
 */
package com.talmeren.lib.core.functions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talmeren.lib.core.Cocos2dxActivityWrapper;

public class GetDeepLinksFunction {
    public static String apply() {
        Activity ctx = Cocos2dxActivityWrapper.getContext();
        Intent intent = ctx.getIntent();
        Uri universalLinkUri = intent.getData();
        if (universalLinkUri == null) {
            return "";
        }

        return universalLinkUri.toString();
    }
}
