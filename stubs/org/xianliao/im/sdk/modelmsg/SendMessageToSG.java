/*
 * Stand-in for the XianLiao open SDK (org.xianliao.im.sdk), which no registry serves: own code written
 * from this project's calls, with only what it calls. The XianLiao app is a host that is not here.
 */
package org.xianliao.im.sdk.modelmsg;

import android.os.Bundle;

public class SendMessageToSG {
    public static final int TYPE = 2;

    public static class Req extends BaseReq {
        public SGMediaMessage mediaMessage;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_sg_scene", scene);
            mediaMessage.toBundle(bundle);
        }
    }

    public static class Resp extends BaseResp {
    }
}
