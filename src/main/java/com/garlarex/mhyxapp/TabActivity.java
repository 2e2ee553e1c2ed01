/*
 * Shows a course tab strip built from a JSON array passed in the launching intent, then a list of
 * videos for the chosen course, and requests playback for a tapped video. onCreate decrypts the
 * session, reads the permission level and builds the tabs, each with a TabClickListener;
 * videoPlayList fills the video list, and playVideo sends an encrypted request and opens
 * VoActivity on success. Both playVideo and onWindowFocusChanged call returnToMain once more than
 * 14300 seconds have passed since loginTime. Selection state lives in selectedView, selectedId and
 * courseId, which btn_zy resets.
 */
package com.garlarex.mhyxapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import java.util.Date;

import app.prefs.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppUtils;

import app.ui.main.JsonFetcher;
import app.ui.main.RsaUtil;
import app.ui.main.TabClickListener;

public class TabActivity extends BaseActivity {


    /**
     * Decrypted from the se extra in onCreate and sent as se in every playVideo request.
     */
    public String session = "";
    /**
     * Highest qx a video may have and still play; read from the qx extra, default 0.
     */
    public int permissionLevel = 0;
    public long lastBackPressTime = 0;
    /**
     * Seconds parsed from the session text after its first three characters, compared with the
     * current epoch seconds.
     */
    public long loginTime = 0;
    /**
     * 10000 is the value btn_zy restores; playVideo sends courseId as kcid and saves it as kc on
     * success.
     */
    public int courseId = 10000;
    /**
     * videoPlayList highlights the row whose id equals this value; btn_zy resets it to 10000.
     */
    public int selectedId = 10000;
    /**
     * The highlighted row; playVideo clears the old row's background before highlighting a new
     * one.
     */
    public LinearLayout selectedView = null;
    /**
     * When true, videoPlayList plays the highlighted row right after building the list and clears
     * the flag, and a successful playVideo passes palay_jx true once.
     */
    public boolean autoPlay = false;
    public static int volume=100;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); //屏蔽截屏
        // 全屏（隐藏状态栏）
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        Intent intent = getIntent();
        // Each setup failure below shows a dialog with its own code and returns, leaving the tab
        // strip unbuilt.
        if (intent == null) {
            AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：2011", 1);
            return;
        }
        try {
            session = RsaUtil.decrypt(intent.getStringExtra("se"));
            // Example: a decrypted session of xyz12345 gives loginTime 12345; a short or
            // non-numeric tail throws and shows code 2012.
            loginTime = Long.parseLong(session.substring(3));
        } catch (Exception e) {
            AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：2012", 1);
            return;
        }
        permissionLevel = intent.getIntExtra("qx", 0);
        String kctb = intent.getStringExtra("kctb");
        JSONArray kctbData;
        try {
            kctbData = new JSONArray(kctb);
        } catch (JSONException e) {
            AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：2013", 1);
            return;
        }
        LinearLayout linearLayout = findViewById(R.id.tab_li);

        // 创建文本视图的布局参数
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textLp.setMargins(30, 0, 30, 0);
        boolean addContinue = false;
        int count = kctbData.length();
        // The continue tab is offered only when there is a course before it and saved vo, tb and
        // kc are all non-empty. count reserves one extra slot for it.
        if(count > 0 && !PrefsUtil.get(this, "vo").equals("") && !PrefsUtil.get(this, "tb").equals("")&&!PrefsUtil.get(this, "kc").equals("")) {
            addContinue = true;
            count++;
        }
        // 遍历数组，有上次播放记录时最后追加“继续播放”
        JSONObject data = null;
        // Example: three courses plus the continue tab give count 4; indexes 0 to 2 read courses
        // and index 3 builds the continue tab.
        for (int i = 0; i < count; i++) {
            if (addContinue && i == count - 1) {
                try {
                    // data still holds the last course object from the previous pass, so its bt
                    // and id are overwritten and the extra tab gets id 99.
                    data.put("bt", "继续播放");
                    data.put("id", "99");
                } catch (JSONException e) {
                    AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：2014", 1);
                    return;
                }
            }else{
                try {
                    data = kctbData.getJSONObject(i);
                } catch (JSONException e) {
                    AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：2014", 1);
                    return;
                }
            }
            // 创建新文本视图
            TextView textView = new TextView(this);
            textView.setText(data.optString("bt")); // 设置文本
            // The tab's view id is the course id from the JSON, or 99 for the continue tab.
            textView.setId(data.optInt("id"));
            textView.setEms(1);
            textView.setWidth((int) getResources().getDimension(R.dimen.course_tab_width));
            textView.setGravity(Gravity.CENTER);  // 居中对齐
            textView.setLayoutParams(textLp);
            textView.setTextColor(getResources().getColor(R.color.text_color));  // 文字颜色
            textView.setBackground(getDrawable(R.drawable.tab_bg));  // 背景
            // 将文本视图添加到线性布局中
            linearLayout.addView(textView);
            // Mode 0 marks a course tab; videoPlayList passes 1 for video rows.
            textView.setOnClickListener(new TabClickListener(this, textView, 0));
        }
    }

    //播放视频
    public final void playVideo(LinearLayout videoView) {
        try {
            // The row's tag holds its qx; for example, qx 3 with permissionLevel 2 is refused
            // here. A row without an Integer tag throws and lands in the code 10300 handler.
            if ((Integer) videoView.getTag() > permissionLevel) {
                AppUtils.showDialog(this, "您没有此视频的播放权限！", 2);
                return;
            }
            // 获取当前的秒时间戳
            Date now = new Date();
            long seconds = now.getTime() / 1000;
            // Sessions older than 14300 seconds are not sent; the user is sent back to
            // MainActivity instead.
            if (seconds - loginTime > 14300) {
                returnToMain();
                return;
            }
            JSONObject dat = new JSONObject();
            dat.put("se", session);
            dat.put("xm", PrefsUtil.get(this, "xm"));
            dat.put("dh", PrefsUtil.get(this, "dh"));
            String id = PrefsUtil.get(this, "id");
            // An empty stored id or ce stops the request, with codes 30101 and 30102.
            if (id.equals("")) {
                AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：30101", 1);
                return;
            }
            dat.put("id", id);
            String ce = PrefsUtil.get(this, "ce");
            if (ce.equals("")) {
                AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：30102", 1);
                return;
            }
            dat.put("ce", ce);
            dat.put("pt", "0");
            dat.put("void", String.valueOf(videoView.getId()));
            dat.put("kcid", courseId);
            String encrypt = RsaUtil.encrypt(dat);
            // RsaUtil.encrypt reports failures as the strings -1, -2 and -3, each shown with its
            // own code; any other string is sent as res.
            switch (encrypt) {
                case "-1":
                    AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：30103", 1);
                    return;
                case "-2":
                    AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：30104", 1);
                    return;
                case "-3":
                    AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：30105", 1);
                    return;
            }
            JSONObject senDat = new JSONObject();
            senDat.put("res", encrypt);
            JSONObject re = JsonFetcher.fetchJson("https://www.service.example/ap/AppGetVo", senDat.toString());
            // A reply with no id, or a null one, is an error; a non-integer id falls back to
            // -99999 and reaches the final else branch.
            if (re.isNull("id")) {
                AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code：10306", 1);
                return;
            }
            int reId = re.optInt("id", -99999);
            // 183 is the only reply that leads to playback.
            if (reId == 183) {
                if (selectedView != null) {
                    // 清除背景
                    selectedView.setBackground(null);
                }
                videoView.setBackground(getDrawable(R.color.selected_color));
                selectedView = videoView;
                // kc and tb are two of the three preferences onCreate requires before offering the
                // continue tab.
                PrefsUtil.put(this, "kc", String.valueOf(courseId));
                PrefsUtil.put(this, "tb", String.valueOf(videoView.getId()));
                //创建json
                TextView videoTv = (TextView) videoView.getChildAt(0);
                JSONObject data = new JSONObject();
                data.put("bt", (String) videoTv.getText());
                // autoPlay is consumed here, so only the first playback after it was set reports
                // palay_jx true.
                if (autoPlay) {
                    data.put("palay_jx", true);
                    autoPlay = false;
                } else {
                    data.put("palay_jx", false);
                }
                Intent intent = new Intent(this, VoActivity.class);

                String fis = re.optString("dt1");
                // dt1 is decrypted before being passed on as fi, while dt2 is passed as pi
                // unchanged.
                data.put("fi", RsaUtil.decrypt(fis));
                String str = re.optString("dt2");
                data.put("pi", str);
                data.put("xm", PrefsUtil.get(this, "xm"));
                intent.putExtra("data", data.toString());

                startActivity(intent);
            } else if (reId == 184) {
                finish();
            } else if (reId == 190) {
                finish();
            } else if (reId == 404) {
                AppUtils.showDialog(this, "服务器正在维护，请稍后重试！ code：404", 1);
            } else {
                AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：10307", 1);
            }
        } catch (Exception e) {
            // Any exception, including JSON errors or anything thrown by the fetch or decryption,
            // ends here with code 10300.
            AppUtils.showDialog(this, "程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code：10300", 1);
        }
    }

    // 添加视频列表
    public final void videoPlayList(JSONArray videoData) {
        // An empty array leaves the current list and panels as they are.
        if (videoData.length() < 1) {
            AppUtils.showDialog(this, "获取列表失败，请重新登录，如果多次失败，请联系管理员！", 1);
            return;
        }
        LinearLayout linearLayout = findViewById(R.id.linear2);
        // The previous course's rows and separators are removed before the new ones are added.
        linearLayout.removeAllViews();
        int l = videoData.length();
        LinearLayout.LayoutParams videoLp;
        for (int i = 0; i < l; i++) {
            JSONObject jsonObject = videoData.optJSONObject(i);
            videoLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            LinearLayout linearLayout1 = new LinearLayout(this);
            linearLayout1.setLayoutParams(videoLp);
            linearLayout1.setBackground(getDrawable(R.drawable.layout_border));
            // The row id is the video id that playVideo sends as void, and the tag holds qx for
            // its permission check.
            linearLayout1.setId(jsonObject.optInt("id"));
            linearLayout1.setTag(jsonObject.optInt("qx"));

            // 如果 id 等于 selectedId，设置背景颜色
            if (jsonObject.optInt("id") == selectedId) {
                linearLayout1.setBackground(getDrawable(R.color.selected_color));
                selectedView = linearLayout1;
            }

            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textLp.weight = 1;
            TextView titleView = new TextView(this);
            // Rows above permissionLevel are labelled, coloured with selected_color and disabled;
            // playVideo repeats the same check on the tag.
            if (jsonObject.optInt("qx") > permissionLevel) {
                titleView.setText(jsonObject.optString("bt") + "　[无权限]");
                titleView.setTextColor(getResources().getColor(R.color.selected_color));
                linearLayout1.setEnabled(false);
            } else {
                titleView.setText(jsonObject.optString("bt"));
                titleView.setTextColor(getResources().getColor(R.color.text_color));
            }
            titleView.setLayoutParams(textLp);
            linearLayout1.addView(titleView);
            TextView timeView = new TextView(this);
            timeView.setText(jsonObject.optString("zj"));
            if (jsonObject.optInt("qx") > permissionLevel) {
                timeView.setTextColor(getResources().getColor(R.color.selected_color));
            } else {
                timeView.setTextColor(getResources().getColor(R.color.text_color));
            }
            linearLayout1.addView(timeView);
            linearLayout.addView(linearLayout1);
            LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            TextView lineView = new TextView(this);
            // A view one pixel high after each row serves as the separator line.
            lineView.setHeight(1);
            lineView.setBackground(getDrawable(R.color.line_color));
            lineView.setLayoutParams(line);
            linearLayout.addView(lineView);
            linearLayout1.setOnClickListener(new TabClickListener(this, linearLayout1, 1));
        }
        // Swaps the course panel linear0 for the video panel linear1; btn_zy swaps them back.
        LinearLayout linearLayout0 = findViewById(R.id.linear0);
        linearLayout0.setVisibility(View.GONE);
        linearLayout = findViewById(R.id.linear1);
        linearLayout.setVisibility(View.VISIBLE);
        // Used by auto-play: the highlighted row is played as soon as the list is built. It is
        // cleared here too when no row is highlighted or playback fails.
        if (autoPlay) {
            if (selectedView != null) {
                playVideo(selectedView);
            }
            autoPlay = false;
        }
    }

    //返回主页面
    public final void returnToMain() {
        // Starts MainActivity and then ends the process with System.exit(0), dropping this
        // activity's state.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        System.exit(0);
        finish();
    }

    //返回课程表
    public void btn_zy(View view) {
        LinearLayout linearLayout1 = findViewById(R.id.linear1);
        linearLayout1.setVisibility(View.GONE);
        LinearLayout linearLayout0 = findViewById(R.id.linear0);
        linearLayout0.setVisibility(View.VISIBLE);
        // Clearing the selection and restoring 10000 stops the next videoPlayList from
        // highlighting the old row.
        selectedView = null;
        this.selectedId = 10000;
        this.courseId=10000;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 底下返回键
            long currentTime = System.currentTimeMillis(); // 记录当前时间
            // Example: a press at 0 ms shows the toast and a second press at 1200 ms finishes; a
            // second press at 2000 ms shows the toast again and restarts the window.
            if (currentTime - lastBackPressTime < 1500) { // 判断两次点击的时间间隔是否在1.5秒内
                finish(); // 如果在1.5秒内连续点击，退出应用
            } else {
                Toast.makeText(TabActivity.this, "再次点击退出应用", Toast.LENGTH_SHORT).show();
                lastBackPressTime = currentTime; // 更新最后一次按返回键的时间
            }
        }
        // 所有按键都返回true，避免回到上一页面
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // 获取当前的秒时间戳
            Date now = new Date();
            long seconds = now.getTime() / 1000;
            // Applies the same 14300-second limit as playVideo, checked each time the window
            // regains focus.
            if (seconds - loginTime > 14300) {
                returnToMain();
            }
        }
    }
}
