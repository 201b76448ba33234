/*
 * Stand-in for the XianLiao open SDK (org.xianliao.im.sdk), which no registry serves: own code written
 * from this project's calls, with only what it calls. The XianLiao app is a host that is not here.
 */
package org.xianliao.im.sdk.modelmsg;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseResp.KEY_TYPE, getType());
        bundle.putString(BaseResp.KEY_TRANSACTION, transaction);
    }
}
