/*
 * Stand-in for the XianLiao open SDK (org.xianliao.im.sdk), which no registry serves: own code written
 * from this project's calls, with only what it calls. The XianLiao app is a host that is not here.
 */
package org.xianliao.im.sdk.modelmsg;

import android.os.Bundle;

public class SGMediaMessage {
    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    void toBundle(Bundle bundle) {
        bundle.putString("_sg_title", title);
        bundle.putString("_sg_description", description);
        bundle.putByteArray("_sg_thumb_data", thumbData);
        bundle.putString("_sg_object", mediaObject.getClass().getSimpleName());
        mediaObject.toBundle(bundle);
    }
}
