// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory).
// Here the IWXAPI it makes talks to no WeChat: sendReq keeps the request and answers true.
// A test reads what was sent through WXAPIFactory.getLastRequest() / getSentCount().
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.BaseReq;

public final class WXAPIFactory {

    private static BaseReq lastRequest;
    private static int sentCount;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(appId);
    }

    /** The last request any IWXAPI from this factory sent, or null. */
    public static synchronized BaseReq getLastRequest() {
        return lastRequest;
    }

    /** How many requests were sent since the start or the last reset(). */
    public static synchronized int getSentCount() {
        return sentCount;
    }

    /** Forgets the sent requests (for tests). */
    public static synchronized void reset() {
        lastRequest = null;
        sentCount = 0;
    }

    private static synchronized void record(BaseReq req) {
        lastRequest = req;
        sentCount++;
    }

    private static final class StandInWXAPI implements IWXAPI {
        private String appId;

        StandInWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            record(req);
            return true;
        }
    }
}
