/*
 * Stand-in for the XianLiao open SDK (org.xianliao.im.sdk), which no registry serves: own code written
 * from this project's calls, with only what it calls. The XianLiao app is a host that is not here.
 */
package org.xianliao.im.sdk.modelmsg;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "_sg_type";
    public static final String KEY_TRANSACTION = "_sg_transaction";
    public static final String KEY_ERR_CODE = "_sg_err_code";
    public static final int ERR_OK = 0;

    public int errCode;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE, ERR_OK);
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
