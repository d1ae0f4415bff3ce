// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPI).
// Here it is the interface the app shares through; WXAPIFactory returns the implementation.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
