// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent).
// Here there is no QQ on the device: every share request is answered at once, on the caller's
// thread, with listener.onError(UiError) whose errorDetail is null ("QQ not installed").
// The params of the last request are kept in lastShareParams for tests.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** Code of the "QQ not installed" answer. */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    /** The params of the last shareToQQ / shareToQzone call, or null. */
    public static Bundle lastShareParams;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(params, listener);
    }

    /** No QQ screen is ever started, so there is no result to hand on. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static void answerNotInstalled(Bundle params, IUiListener listener) {
        lastShareParams = params;
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
        }
    }
}
