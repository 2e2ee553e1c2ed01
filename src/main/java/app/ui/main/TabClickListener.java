/*
 * Handles taps in TabActivity: mode 0 requests a course's tab data from the server, and other
 * modes play the video for the tapped layout. In mode 0 a background thread checks the session age
 * and builds a payload from the session and stored preferences. That payload is packed by
 * RsaUtil.encrypt and posted through JsonFetcher.fetchJson, and the thread then acts on the
 * reply's id. Each outcome reaches the activity on the UI thread: the play list, finishing,
 * returning to main, or an error dialog whose code names the failed step.
 */
package app.ui.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlarex.mhyxapp.TabActivity;

import java.util.Date;

import org.json.JSONObject;

import app.prefs.PrefsUtil;

import app.core.AppUtils;

public final class TabClickListener implements View.OnClickListener {
	public final int mode;
	public final TabActivity activity;
	public final View view;

	public TabClickListener(TabActivity tabActivity, View view, int mode) {
		this.mode = mode;
		this.activity = tabActivity;
		this.view = view;
	}

	@Override
	public final void onClick(View card) {
		View view = this.view;
		TabActivity activity = this.activity;
		switch (mode) {
			case 0:
				TextView titleView = (TextView) view;
				// The request and its checks run on their own thread, so the tap returns at once;
				// what the reply leads to runs on the main thread.
				new Thread(() -> { try {
					// the session is older than 14300 seconds
					if (new Date().getTime() / 1000L - activity.loginTime > 14300L) {
						// An expired session skips the request and sends the user back through
						// returnToMain.
						activity.runOnUiThread(activity::returnToMain);
					} else {
						JSONObject postData = new JSONObject();
						postData.put("se", activity.session);
						postData.put("xm", PrefsUtil.get(activity, "xm"));
						postData.put("dh", PrefsUtil.get(activity, "dh"));
						String idVal = PrefsUtil.get(activity, "id");
						String errorMsg;

						// A missing stored id or ce value stops here, with code 20101 or 20102
						// respectively.
						if (idVal.equals("")) {
							errorMsg = "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：20101";
						} else {
							postData.put("id", idVal);
							String ceVal = PrefsUtil.get(activity, "ce");
							if (ceVal.equals("")) {
								errorMsg = "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：20102";
							} else {
								postData.put("ce", ceVal);
								postData.put("pt", "0");

								// Card id 99 resumes the stored course: the stored kc value is
								// read as a view id to get its title, and autoPlay is set; a
								// non-numeric kc makes optInt return 0.
								if (card.getId() == 99) {
									postData.put("kcid", PrefsUtil.get(activity, "kc"));
									View findViewById = activity.findViewById(postData.optInt("kcid"));
									postData.put("kcbt", String.valueOf(((TextView) findViewById).getText()));
									activity.autoPlay = true;
								} else {
									postData.put("kcid", String.valueOf(card.getId()));
									postData.put("kcbt", String.valueOf(titleView.getText()));
								}

								// Each failure string from RsaUtil.encrypt maps to its own dialog
								// code, 20103 to 20105.
								String encrypted = RsaUtil.encrypt(postData);
								switch (encrypted) {
									case "-1" -> errorMsg = "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：20103";
									case "-2" -> errorMsg = "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：20104";
									case "-3" -> errorMsg = "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：20105";
									default -> {
										JSONObject encryptedJson = new JSONObject();
										encryptedJson.put("res", encrypted);

										String currentKc = PrefsUtil.get(activity, "kc");
										String kcId = postData.optString("kcid", "dpp");
										// Reopening the stored course restores the stored tb
										// selection; a non-numeric tb throws and ends in code
										// 20100.
										if (currentKc.equals(kcId)) {
											String tbVal = PrefsUtil.get(activity, "tb");
											activity.selectedId = Integer.parseInt(tbVal);
										}

										activity.courseId = postData.optInt("kcid");
										// fetchJson blocks this thread until the response arrives.
										JSONObject responseJson = JsonFetcher.fetchJson("https://app.example/ap/AppGetTab", encryptedJson.toString());
										if (!responseJson.isNull("id")) {
											// A non-numeric id reads as -99999, which falls
											// through to the finish branch below.
											int idCode = responseJson.optInt("id", -99999);

											if (idCode == 183) {
												activity.runOnUiThread(() -> activity.videoPlayList(responseJson.optJSONArray("dt3")));
												return;
											}

											if (idCode == 184) {
												activity.runOnUiThread(activity::finish);
												return;
											}

											if (idCode == 190) {
												PrefsUtil.put(activity, "hm", "1");
												activity.runOnUiThread(activity::finish);
												return;
											}

											if (idCode != 404) {
												activity.runOnUiThread(activity::finish);
												return;
											}

											errorMsg = "服务器正在维护，请稍后重试！ code：404";
										} else {
											// A reply with no id, or a null one, gives code 20106.
											errorMsg = "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：20106";
										}
									}
								}
							}
						}
						String message = errorMsg;
						activity.runOnUiThread(() -> AppUtils.showDialog(activity, message, 1));
					}
				} catch (Exception e) {
					// Any exception, whether from JSON handling, number parsing or the request,
					// ends in code 20100.
					activity.runOnUiThread(() -> AppUtils.showDialog(activity, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：20100", 1));
				} }).start();
				return;
			default:
				// Modes other than 0 pass the constructor's view, which must be a LinearLayout, to
				// playVideo.
				activity.playVideo((LinearLayout) view);
				return;
		}
	}
}
