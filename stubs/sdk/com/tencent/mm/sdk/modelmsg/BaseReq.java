// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.BaseReq).
// Here it is the common base of the requests IWXAPI.sendReq takes; it carries the transaction tag.
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseReq {

    public String transaction;
}
