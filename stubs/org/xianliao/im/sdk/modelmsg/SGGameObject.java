/*
 * Stand-in for the XianLiao open SDK (org.xianliao.im.sdk), which no registry serves: own code written
 * from this project's calls, with only what it calls. The XianLiao app is a host that is not here.
 * An invitation to a game room, with its picture.
 */
package org.xianliao.im.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

public class SGGameObject extends SGImageObject {
    public String roomId;
    public String roomToken;
    public String androidDownloadUrl;

    public SGGameObject(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_sg_room_id", roomId);
        bundle.putString("_sg_room_token", roomToken);
        bundle.putString("_sg_android_download_url", androidDownloadUrl);
    }
}
