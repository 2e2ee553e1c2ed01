/*
 * Runs the app's start screen: on the first window focus it posts a request built with RsaUtil and
 * JsonFetcher and acts on the numeric "id" in the reply. If no "mwbb" value is stored, it asks for
 * "mw" and "mwbb", saves them with a fresh "id" and "ce", and restarts itself. Otherwise it sends
 * the stored values, and the reply decides whether the login button is enabled, registration mode
 * is switched on, new values are saved, or an update is fetched. btn_ok checks the name and phone,
 * then posts to the register or login endpoint. On success it opens TabActivity. Reply id 190 in
 * any request stores "hm" as "1" and closes the screen.
 */
package com.garlarex.mhyxapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.core.AppUtils;
import app.ui.main.ActionThread;
import app.ui.main.DelayedMessageRunnable;
import app.ui.main.JsonFetcher;
import app.ui.main.Md5Util;
import app.ui.main.RsaUtil;

import base.BaseActivity;
import base.UiHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.prefs.PrefsUtil;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	public TextView statusText;//状态文本框
	/**
	 * Bound at construction time to the looper of the thread that builds the activity.
	 */
	public final UiHandler uiHandler=new UiHandler(this,Looper.myLooper());
	/**
	 * Lets the server check in onWindowFocusChanged run once per activity instance. Without it,
	 * every refocus (for example after a dialog closes) would send the request again.
	 */
	public boolean updateCheckNeeded=true;
	@Override
	public final void onCreate(Bundle savedInstanceState){
		//隐藏状态栏，在super.onCreate(savedInstanceState);之前
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must come after setContentView, because the view is looked up in the inflated layout.
		statusText=findViewById(R.id.txtStatus);
	}
	@Override
	public final void onRequestPermissionsResult(int requestCode,String[] permissions,int[]grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Only request code 321 is handled; results for other requests are ignored here.
		if(requestCode==321){
			if(Build.VERSION.SDK_INT>=23){
				// An empty result array, which happens when the request is interrupted, is treated
				// the same as a denial.
				if(grantResults.length==0||grantResults[0]!=PackageManager.PERMISSION_GRANTED){
					AppUtils.showDialog(this,"程序未获得运行所需要的权限，请在手机设置中为程序授予权限！code："+8911,1);
				}
			}
		}
	}
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus&&updateCheckNeeded){
			showStatus("正在检查更新...");
			if(!(PrefsUtil.get(this,"hm")=="")){finish();return;}
			// An empty "mwbb" marks the first-run path. Once reply 183 stores a non-empty "mwbb",
			// later starts take the else branch.
			if(PrefsUtil.get(this,"mwbb").equals("")){
				try{
					JSONObject param=new JSONObject();
					// "id" and "ce" are MD5 hex strings of the current time in milliseconds and
					// that time plus 377. They are saved only if the reply is 183, and later
					// requests resend them.
					String id=Md5Util.md5Hex(String.valueOf(new Date().getTime()));//ID
					param.put("id",id);//ID
					String ce=Md5Util.md5Hex(String.valueOf(new Date().getTime()+377));//Ce
					param.put("ce",ce);//Ce
					param.put("pt","0");//PT
					//密文事务
					String res=RsaUtil.encrypt(param);
					// RsaUtil.encrypt reports failure as "-1", "-2" or "-3", which map to codes
					// 10001 to 10003. Any other string is sent to the server as "res".
					switch(res){
						case"-1":
							AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10001,1);
							break;
						case"-2":
							AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10002,1);
							break;
						case"-3":
							AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10003,1);
							break;
						default:
							JSONObject reply=new JSONObject();
							reply.put("res",res);
							reply=JsonFetcher.fetchJson("https://www.app.example/ap/AppGetMw",reply.toString());
							//网络错误
							if(reply.isNull("id")){
								AppUtils.showDialog(this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10004,1);
								break; //判断返回的id分支
							}
							switch(reply.optInt("id")){
								// 返回密文及密文版本
								case 183:
									// All four values are saved before the restart, so the new
									// instance finds "mwbb" set and sends the follow-up request.
									PrefsUtil.put(this, "mw", RsaUtil.decrypt(reply.optString("dt1")));
									PrefsUtil.put(this, "mwbb", reply.optString("dt2"));
									PrefsUtil.put(this, "id", id);
									PrefsUtil.put(this, "ce", ce);
									Intent intent = new Intent(MainActivity.this, MainActivity.class);
									startActivity(intent);//重新启动本程序
									System.exit(0);//关闭本程序
									finish();
									break;

								case 190:
									PrefsUtil.put(this, "hm", "1");
									finish();
									break;

								// 服务器链接失败
								case 191:
									AppUtils.showDialog(this, "服务器链接失败，请稍后重试！ code：" + 10005, 1);
									break;

								// 服务器维护
								case 404:
									AppUtils.showDialog(this, "服务器正在维护，请稍后重试！ code："+404, 1);
									break;

								// 其他
								default:
									AppUtils.showDialog(this, "服务器正在维护，请稍后重试！ code：" + 10006, 1);
									break;
							}
							break; //判断返回rsa密文的分支
					}
				}catch(Exception e){
					AppUtils.showDialog(this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10000,1);
				}
			}else{
				try{
					JSONObject param=new JSONObject();
					param.put("xm",PrefsUtil.get(this,"xm"));//姓名
					param.put("dh",PrefsUtil.get(this,"dh"));//电话
					param.put("id",PrefsUtil.get(this,"id"));//ID
					param.put("ce",PrefsUtil.get(this,"ce"));//Ce
					//显示缓存的姓名和电话
					((EditText) findViewById(R.id.namePhone)).setText(param.optString("xm"));
					((EditText) findViewById(R.id.editTextPhone)).setText(param.optString("dh"));
					//密文
					String mw=PrefsUtil.get(this,"mw");
					if(mw.equals("")){
						// Uses dialog mode 0 and clears the flag itself, because this early return
						// skips the reset at the end of the branch.
						AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code："+10101,0);
						updateCheckNeeded=false;
						return;//防止密文空值
					}
					// Only one character of "mw" is sent: the one at the current day of the month
					// minus one. On the 1st that is index 0; on the 31st it is index 30. An "mw"
					// shorter than the day number throws inside substring, and the catch below
					// shows code 10100.
					int riQi=Integer.parseInt(DateFormat.format("dd",System.currentTimeMillis()).toString());
					mw=mw.substring(riQi-1,riQi);
					param.put("mw",mw);//密文
					param.put("mwbb",PrefsUtil.get(this,"mwbb"));//密文版本
					// The installed app's versionCode goes to the server, which can answer with
					// reply 186 to start an update download.
					param.put("bb",String.valueOf(MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(),0).versionCode));//程序版本
					param.put("pt","0");//PT
					//密文事务
					String res=RsaUtil.encrypt(param);
					switch(res){
						//返回的res不应发生错误
						case"-1":
							AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10101,1);
							break;
						case"-2":
							AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10102,1);
							break;
						case"-3":
							AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10103,1);
							break;
						default:
							JSONObject reply=new JSONObject();
							reply.put("res",res);
							reply=JsonFetcher.fetchJson("https://www.app.example/ap/AppGetGg",reply.toString());
							//网络错误
							if(reply.isNull("id")){
								AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10104,1);
								break; //判断返回的id分支
							}
							switch(reply.optInt("id",-99999)){
								//显示信息，允许登录
								case 183:
									showStatus("　　"+reply.optString("dt1"));
									// The login button is enabled only by reply 183 or 184.
									findViewById(R.id.button_ok).setEnabled(true);
									break;
								//未注册，启用注册
								case 184:
									((EditText) findViewById(R.id.namePhone)).setFocusableInTouchMode(true);
									((EditText)findViewById(R.id.editTextPhone)).setFocusableInTouchMode(true);
									showStatus("　　"+reply.optString("dt1"));
									Button button=findViewById(R.id.button_ok);
									button.setText("注册");
									button.setEnabled(true);
									// btn_ok reads this tag to choose the registration endpoint
									// and to pick which invalid-input message to show.
									button.setTag("1");//标识位
									AppUtils.showDialog(MainActivity.this,"您已获得程序授权，请填写您的真实姓名和电话注册！",2);
									break;
								//更新密文并重启
								case 185:
									PrefsUtil.put(this,"mw",RsaUtil.decrypt(reply.optString("dt1")));
									PrefsUtil.put(this,"mwbb",reply.optString("dt2"));
									Intent tt=new Intent(MainActivity.this,MainActivity.class);
									startActivity(tt);//重新启动本程序
									System.exit(0);//关闭本程序
									finish();
									break;
								//下载更新
								case 186:
									// The decrypted dt1 goes to ActionThread with mode 0 here;
									// btn_ok passes mode 1.
									new ActionThread(this,RsaUtil.decrypt(reply.optString("dt1")),0).start();
									break;
								//暂无使用权限
								case 187:
									AppUtils.showDialog(MainActivity.this,"暂无使用权限，请联系管理员授权，未获得授权之前请勿重复打开！",1);
									break;
								//显示信息
								case 188:
									showStatus("　　"+reply.optString("dt1"));
									break;
								case 190:
									PrefsUtil.put(this,"hm","1");
									finish();
									break;
								case 404:
									AppUtils.showDialog(MainActivity.this,"服务器正在维护，请稍后重试！ code："+404,1);
									break;
								//其他
								default:
									AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code："+10105,1);
							}
							break; //判断返回rsa密文的分支
					}
				}catch(Exception e){
					AppUtils.showDialog(this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10100,1);
				}
			}
			// Cleared after every outcome, including error dialogs, so a failed check is not
			// retried until the activity is created again.
			updateCheckNeeded=false;
		}
	}

	/**
	 * Handles the OK button. It validates the inputs, sends them with the stored "id", "ce" and
	 * the day-selected "mw" character, and acts on the reply id. The endpoint is registration when
	 * the button tag is "1", otherwise login.
	 */
	public void btn_ok(View view) {
		try{
			if(!(PrefsUtil.get(this,"hm")=="")){finish();}
			JSONObject param=new JSONObject();
			String xm=String.valueOf(((EditText)findViewById(R.id.namePhone)).getText());//姓名
			String dh=String.valueOf(((EditText)findViewById(R.id.editTextPhone)).getText());//电话
			boolean flag=false;
			//1至4位的汉字
			if(xm.length()>=1){
				boolean allChinese=true;
				for(int i=0;i<xm.length();i++){
					char ch=xm.charAt(i);
					// Every character must fall in U+4E00 to U+9FA5. A two-character name in that
					// range passes; a name containing any Latin letter or digit fails.
					if('\u4e00'>ch||ch>0x9fa5){
						allChinese=false;
						break;
					}
				}
				//电话
				if(allChinese&&xm.length()<=4){
					// Requires exactly 11 digits with an allowed prefix. For example, "138"
					// followed by eight digits matches 13[0-9]\d{8}. Ten digits, or a prefix such
					// as "120", fail.
					String pattern = "^((13[0-9])|(14[1,5-9])|(15[0-3,5-9])|(16[2,5-7])|(17[0-8])|(18[0-9])|(19[0,1,3,5,6,8,9]))\\d{8}$";
					Pattern p = Pattern.compile(pattern);
					Matcher matcher = p.matcher(dh);
					if(matcher.matches()){
						flag=true;
					}
				}
			}
			if(flag){
				param.put("xm",xm);//姓名
				param.put("dh",dh);//电话
				param.put("id",PrefsUtil.get(this,"id"));//ID
				param.put("ce",PrefsUtil.get(this,"ce"));//Ce
				//密文
				String mw=PrefsUtil.get(this,"mw");
				if(mw.equals("")){
					AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code："+10302,0);
					return;//防止密文空值
				}
				int riQi=Integer.parseInt(DateFormat.format("dd",System.currentTimeMillis()).toString());
				// Same day-of-month pick as in onWindowFocusChanged. A too-short "mw" throws and
				// ends in code 10300.
				mw=mw.substring(riQi-1,riQi);
				param.put("mw",mw);//密文
				param.put("bb",String.valueOf(MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(),0).versionCode));//程序版本
				param.put("pt","0");//PT
				showStatus("正在登录...");
				//密文事务
				String res=RsaUtil.encrypt(param);
				switch(res){
					//返回的res不应发生错误
					case"-1":
						AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10303,1);
						break;
					case"-2":
						AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10304,1);
						break;
					case"-3":
						AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10305,1);
						break;
					default:
						JSONObject reply=new JSONObject();
						reply.put("res",res);
						String url;
						if(findViewById(R.id.button_ok).getTag()=="1"){
							url="https://www.app.example/ap/AppReg";
						}else{
							url="https://www.app.example/ap/AppLogin";
						}
						reply=JsonFetcher.fetchJson(url,reply.toString());
						//网络错误
						if(reply.isNull("id")){
							AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10306,1);
							break; //判断返回的id分支
						}
						switch(reply.optInt("id",-99999)){
							//登陆参数正确，进入
							case 183:
								// Passes dt3, dt1 and dt2 as extras. CLEAR_TASK together with
								// NEW_TASK removes this screen from the back stack.
								Intent intent=new Intent(MainActivity.this,TabActivity.class);
								intent.putExtra("kctb",reply.optString("dt3"));//课程表
								intent.putExtra("se",reply.optString("dt1"));
								intent.putExtra("qx",reply.optInt("dt2"));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								break;
							//登陆提示激活信息
							case 184:
								AppUtils.showDialog(MainActivity.this,"登录失败，账号未激活，请联系管理员激活账号，账号激活前请勿重复登录！",1);
								break;
							case 185:
								AppUtils.showDialog(MainActivity.this,"登录失败，程序信息错误，请重新启动程序！",1);
								break;
							//更新密文
							case 186:
								// Unlike the startup path, new values are saved without a restart;
								// the dialog asks the user to restart.
								PrefsUtil.put(this,"mw",RsaUtil.decrypt(reply.optString("dt1")));
								PrefsUtil.put(this,"mwbb",reply.optString("dt2"));
								AppUtils.showDialog(MainActivity.this,"程序已更新，请重新启动！",1);
								break;
							//下载更新
							case 187:
								new ActionThread(this,RsaUtil.decrypt(reply.optString("dt1")),1).start();
								break;
							case 188:
								// Name and phone are saved only after the server accepts the
								// registration. onWindowFocusChanged later uses them to fill the
								// fields.
								PrefsUtil.put(this,"xm",xm);//姓名
								PrefsUtil.put(this,"dh",dh);//电话
								AppUtils.showDialog(MainActivity.this,"注册成功，请等待管理员激活账号，账号未激活之前请勿登录！",1);
								break;
							case 189:
								AppUtils.showDialog(MainActivity.this,"注册失败，数据信息有误，请重试，若仍无法注册请联系管理员！",1);
								break;
							case 190:
								PrefsUtil.put(this,"hm","1");
								finish();
								break;
							case 191:
								AppUtils.showDialog(MainActivity.this,"注册失败，用户已注册，若无法登录请联系管理员！",1);
								break;
							case 404:
								AppUtils.showDialog(MainActivity.this,"服务器正在维护，请稍后重试！ code："+404,1);
								break;
							//其他
							default:
								AppUtils.showDialog(MainActivity.this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！code："+10307,1);
						}
						break; //判断返回rsa密文的分支
				}
			}else{
				// In registration mode, bad input just prompts for a retry. In login mode it shows
				// code 10301, since the fields are not editable there.
				if(findViewById(R.id.button_ok).getTag()=="1"){
					AppUtils.showDialog(this,"请输入正确的姓名和电话！",2);
					return;
				}else{
					AppUtils.showDialog(MainActivity.this,"您的注册信息有误，请联系管理员注册账号！code："+10301,1);
					return;
				}
			}
		}catch(Exception e){
			// The exception message is logged before the generic code 10300 dialog.
			Log.e("TAG",String.valueOf(e.getMessage()));
			AppUtils.showDialog(this,"程序发生错误，请重新启动，若重启后仍无法解决，请联系管理员！ code："+10300,1);
		}
	}
	/**下载更新版本*/
	public final void downloadUpdate(String x){
		// Downloads the file at the given address into the cache directory and then hands it to
		// installApk. Dialogs and the install step are posted with runOnUiThread, so they run on
		// the UI thread whatever thread calls this.
		final String webUrl=x;//apk下载地址
		String savePath=this.getCacheDir().getPath();//保存路径
		try{
			showStatus("开始更新程序...");
			URL url=new URL(webUrl);
				  // 创建连接
				  URLConnection conn=url.openConnection();
				  // Asks for an unencoded body, so that getContentLength matches the bytes
				  // actually read and the progress total is right.
				  conn.setRequestProperty("Accept-Encoding","identity");
				  conn.connect();
				  try(InputStream is=conn.getInputStream()){
				  //获取文件大小
				  int length=conn.getContentLength();
				  // An unknown length (-1) or zero length stops the download with code 9901,
				  // before any file is created.
				  if(length<=0){
					  runOnUiThread(()->AppUtils.showDialog(MainActivity.this,"程序更新失败，请重新启动，若多次失败请联系管理员！code："+9901,1));
					  return;
				  }
				  // The total is shown in MB with two decimals; for example, 5,242,880 bytes
				  // becomes "/5.00MB".
				  String fileSize="/"+String.format("%.2f",length/1024.0/1024.0)+"MB";
				  showStatus("正在更新....."+"0MB"+fileSize);
				  if(is==null){
					  runOnUiThread(()->AppUtils.showDialog(MainActivity.this,"程序更新失败，请重新启动，若多次失败请联系管理员！code："+9902,1));
					  return;
				  }
				  File file=new File(savePath);
				  if(!file.exists()){
					  //判断文件目录是否存在
					  file.mkdirs();
				  }
				  // A fixed name is used, so each download overwrites the previous file.
				  try(FileOutputStream fos=new FileOutputStream(savePath+"/533.apk")){
				  // 缓存
				  byte buf[]=new byte[1024];
				  int num;
				  //已读取的数据长度
				  int count=0;
				  // 写入到文件中
				  while((num=is.read(buf))!=-1){
					  fos.write(buf,0,num);
					  count=count+num;
					  String infoString=String.format("%.2f",count/1024.0/1024.0);//在这里发送通知更新进度
					  showStatus("正在更新....."+infoString+"MB"+fileSize);
				  }
				  }
				  //下载完成，提示安装新Apk
				  runOnUiThread(()->installApk(MainActivity.this,savePath+"/533.apk"));
				  }
		}catch(Exception e){
			runOnUiThread(()->AppUtils.showDialog(MainActivity.this,"程序更新失败，请重新启动，若多次失败请联系管理员！code："+9903,1));
		}
	}
	/**
	 * Opens the system package installer for the downloaded file. It returns silently if external
	 * storage is not mounted or the file is missing.
	 */
	public static void installApk(MainActivity activity,String filePath){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return;
		}
		// For a plain path without a scheme, Uri.parse(...).getPath() returns the same path.
		File apkFile=new File(Uri.parse(filePath).getPath());
		if(!apkFile.exists()){
			return;
		}
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The authority is the package name plus ".fileprovider", and it has to match a
		// FileProvider declared with that authority. Otherwise getUriForFile throws.
		Uri apkUri=FileProvider.getUriForFile(activity,activity.getPackageName()+".fileprovider",apkFile);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予目录临时共享权限
		intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	/**
	 * Each call starts a new thread running DelayedMessageRunnable with this activity and the
	 * text, and returns immediately.
	 */
	public final void showStatus(String x){
		new Thread(new DelayedMessageRunnable(this,x)).start();
	}
}
