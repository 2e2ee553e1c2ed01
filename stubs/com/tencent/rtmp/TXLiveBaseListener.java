/* Stand-in for the player SDK's licence listener (the SDK isn't served): only what the app calls. */
package com.tencent.rtmp;

public abstract class TXLiveBaseListener {
    public void onLicenceLoaded(int result, String reason) {
    }
}
