// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject).
// Here a plain holder of the shared web page's address.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }
}
