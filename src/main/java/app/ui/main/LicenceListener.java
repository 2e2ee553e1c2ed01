/*
 * Logs the licence load result code and its description at info level once the licence has loaded.
 */
package app.ui.main;

import android.util.Log;

import com.tencent.rtmp.TXLiveBaseListener;

public final class LicenceListener extends TXLiveBaseListener {
    @Override
    public final void onLicenceLoaded(int code, String desc) {
        Log.i("TAG", "onLicenceLoaded: result:" + code + ", reason:" + desc);
    }
}
