/*
 * Stand-in for the XianLiao open SDK (org.xianliao.im.sdk), which no registry serves: own code written
 * from this project's calls, with only what it calls. The XianLiao app is a host that is not here.
 */
package org.xianliao.im.sdk.api;

import org.xianliao.im.sdk.modelmsg.BaseResp;

public interface ISGAPIEventHandler {
    void onResp(BaseResp resp);
}
