/*
 * Stand-in for the player SDK's licence entry point (the SDK isn't served). Its licence service
 * always refuses: setLicence reports a non-zero code to the listener.
 */
package com.tencent.rtmp;

import android.content.Context;

public final class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();
    private static TXLiveBaseListener listener;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public static void setListener(TXLiveBaseListener licenceListener) {
        listener = licenceListener;
    }

    public void setLicence(Context context, String url, String key) {
        if (listener != null) {
            listener.onLicenceLoaded(-1, "licence refused: no licence service in this stand-in");
        }
    }
}
