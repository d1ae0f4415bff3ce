// Stand-in for the QQ open SDK (com.tencent.tauth.IUiListener).
// Here the callback the Tencent stand-in answers a share request through.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
