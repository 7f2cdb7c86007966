/*
 * Startup screen that logs the device in, fetches the live stream addresses, then opens
 * MainActivity while a loading animation runs. The steps are chained through
 * asyncTaskFinishNoticeListener. Each task started with "0" calls the listener when it finishes,
 * and the listener starts the next step. After the last step the listener posts FINISH, and the
 * handler then starts MainActivity and finishes this screen. REFRESH messages on the same handler
 * drive the animation while the activity is resumed. A non-zero login code stops the chain and
 * shows an error dialog instead.
 */
package com.tv189.gplz.ott.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tv189.gplz.myinterface.AsyncTaskFinishNoticeListener;
import com.tv189.gplz.ott.config.SystemConfig;
import com.tv189.gplz.ott.data.service.DataService;
import com.tv189.gplz.ott.data.service.GlobalData;
import com.tv189.gplz.utils.HttpUtils;
import com.tv189.gplz.utils.SafeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.aniu.app.dzlc.ott.R;

public class WelcomeActivity extends BaseActivity 
{
	public static String TAG = "WelcomeActivity";
	private RadioGroup loadinggroup;
	/**
	 * refresh() checks these radio buttons one per tick, wrapping around after the fifth.
	 */
	private int[] loadings = new int[] { R.id.loading1, R.id.loading2,
			R.id.loading3, R.id.loading4, R.id.loading5 };

	AsyncTaskFinishNoticeListener asyncTaskFinishNoticeListener;
	private ImageView light;
	private final int REFRESH = 100;
	private final int FINISH = 101;
	
	
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case REFRESH:
					refresh();
					break;
				case FINISH:
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					// Finishing here keeps Back on the main screen from returning to the startup
					// screen.
					finish();
					break;
			}
		}
	};
	private int count = 0;

	/**
	 * Each tick sets the light image level to count mod 6 and checks the radio button at count mod
	 * 5. For example, count 7 gives level 1 and checks loading3. Pending REFRESH messages are
	 * removed before the next one is posted 300 ms later, so only one tick is ever queued.
	 */
	private void refresh() {
		light.setImageLevel(count % 6);
		loadinggroup.check(loadings[count % loadings.length]);
		count++;

		handler.removeMessages(REFRESH);
		handler.sendEmptyMessageDelayed(REFRESH, 300);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		light = (ImageView) findViewById(R.id.image_light);
		loadinggroup = (RadioGroup) findViewById(R.id.loadinggroup);
		
		asyncTaskFinishNoticeListener = new AsyncTaskFinishNoticeListener() {
			  @Override
			  public void AsyncTaskFinish(Object finishObj) {
	
			    if (finishObj instanceof DeviceLoginAsyncTask) {
			    	// The app token is read only now, after login's onPostExecute has stored it.
			    	new GetLiveAsyncTask().execute("0", 
			    			GlobalData.getInstance().getAppToken(),
			    			SystemConfig.CLIENTTYPE);
			    }
			    else if (finishObj instanceof GetLiveAsyncTask){
			    	// FINISH is sent whatever the live lookup returned, because GetLiveAsyncTask
			    	// never checks its result.
			    	handler.sendEmptyMessageDelayed(FINISH, 0);
			    }
			  }
		};
		
		//如果还没登录成功，则执行设备自动登录操作
		String authToken = null;
		// authToken is null here, so GlobalData's auth token is cleared and the login branch below
		// always runs.
		GlobalData.getInstance().setAuthToken(authToken);
		if (authToken == null)
		{
				String terminal = "STB";
				String resolution = "1280*720";
				String imsiid = "88888888888";
				String os = "Android4.0.4";
				String uname = "";
				String upass = "";
				String channelID = "";
				String clienttype = SystemConfig.CLIENTTYPE;
				new DeviceLoginAsyncTask().execute("0", terminal, resolution, imsiid, os, uname, upass, channelID, clienttype);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The animation starts 200 ms after each resume, and onPause removes pending REFRESH
		// messages so it stops while the screen is hidden.
		handler.sendEmptyMessageDelayed(REFRESH, 200);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(REFRESH);
	}
	
	//设备登录异步方法类
	private class DeviceLoginAsyncTask extends AsyncTask<String, Void , JSONObject>
	{
		boolean isNoticeTaskFinish;
		String strNoticeTaskFinish;
		String terminal = "";
		String resolution = "";
		String imsiid = "";
		String os = "";
		String uname = "";
		String upass = "";
		String channelID = "";
		String clienttype = "";
		ProgressDialog progressDialog;
		
		//UI之后的任务处理
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			 try {
				 progressDialog.dismiss();
			 } catch (Exception e) {
			
			 }
			 
			if(result != null){
				 try {
					 	// A response without "token" throws here. The catch below swallows it, and
					 	// the chain still moves on to the live-address step.
					 	GlobalData.getInstance().setAppToken(result.getString("token"));
						// A non-zero code shows the server's msg and code in the failure dialog.
						// The return skips the listener, so startup stops on this screen.
						if(result.getInt("code") != 0){
							String tmptitle = "登录失败提示";
							String tmpcontent = "登录失败,\n原因："+result.getString("msg")+"("+result.getInt("code")+")\n请重新打开应用或重新启动盒子。"; 
							showErrorDialog(tmptitle, tmpcontent);
							return;
						}
						
						JSONObject jsoninfo = result.getJSONObject("info");
						
						// token, uid, bind (read from "info") and userType are each stored only
						// when present and non-empty; otherwise GlobalData keeps its previous
						// value.
						if (!result.isNull("token") && !result.getString("token").equals("")){
							GlobalData.getInstance().setAppToken(result.getString("token"));
						}
						
						if (!result.isNull("uid") && !result.getString("uid").equals("")){
							GlobalData.getInstance().setUid(result.getString("uid"));
						}
						
						if (!jsoninfo.isNull("bind") && !jsoninfo.getString("bind").equals("")){
							GlobalData.getInstance().setBind(jsoninfo.getString("bind"));
						}
						
						if (!result.isNull("userType") && !result.getString("userType").equals("")){
							GlobalData.getInstance().setUserType(result.getString("userType"));
						}
						
				 }catch (JSONException e) {
						
				 }
			}

			// This is reached after success, a JSON error or a null result, and in each of those
			// cases startup continues.
			if (isNoticeTaskFinish){
				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			}
		}	
		
		//后台处理任务
		@Override
		protected JSONObject doInBackground(String... args) {
		       strNoticeTaskFinish = args[0];
		       isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
		       terminal = args[1];
		       resolution = args[2];
		       imsiid = args[3];
		       os = args[4];
		       uname = args[5];
		       upass = args[6];
		       channelID = args[7];
		       clienttype = args[8];
			JSONObject tmprstjson = null;
			try{
			  // deviceLogin takes its arguments in a different order from execute: terminal,
			  // resolution, os, client type, then imsiid.
			  tmprstjson = DataService.deviceLogin(terminal, resolution, os, clienttype, imsiid);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return tmprstjson;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			 try {
				 progressDialog.dismiss();
			 } catch (Exception e) {
			
			 }
			 
			 progressDialog = new ProgressDialog(WelcomeActivity.this);
			 progressDialog.setMessage("正在登录中...");
			 progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	
	
	//获取真实直播地址
	private String getRealLiveUrl(String url){
		
		String realurl = "";
		
		try{
			 // This method is only called from GetLiveAsyncTask.doInBackground, so the blocking
			 // GET runs off the main thread.
			 String response = HttpUtils.get(url, null, "UTF-8");
	         Log.i(TAG, response);
	         
	         String tmp1 = "<Ref href=\"";
	         String tmp2 = "\"";
	         
	         if (response!=null && response.length()>0){
	        	 // The result is the text between the marker and the next double quote. For the
	        	 // response <Ref href="abc"/>, the marker is at 0 and is 11 characters long, the
	        	 // quote is found at 14, and substring(11, 14) gives "abc". A missing marker or
	        	 // quote, or any exception, returns "".
	        	 int tmpindex = response.indexOf(tmp1);
	        	 if (tmpindex >= 0){
	        		 int tmpindex2 = response.indexOf(tmp2, tmpindex+1+tmp1.length());
	        	     if (tmpindex2>0){
	        	    	 realurl = response.substring(tmpindex+tmp1.length(), tmpindex2);
	        	     }
	        	 }
	         }
		}catch(Exception ex){
			Log.e(TAG, ex.toString());
		}
		
		return realurl;
	}
	
	//获取直播地址异步方法类
	private class GetLiveAsyncTask extends AsyncTask<String, Void , JSONObject>
	{
		boolean isNoticeTaskFinish;
		String strNoticeTaskFinish;
		String token;
		String clienttype;
		ProgressDialog progressDialog;
		
		//UI之后的任务处理
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			try {
				 progressDialog.dismiss();
			 } catch (Exception e) {
			
			 }
			 
			 // The result is ignored, so startup proceeds even when the live addresses could not
			 // be fetched.
			 if (isNoticeTaskFinish){
					asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			 }
		}	
		
		//后台处理任务
		@Override
		protected JSONObject doInBackground(String... args) {
		       strNoticeTaskFinish = args[0];
		       isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
		       token = args[1];
		       clienttype = args[2];
			JSONObject liveinfo = null;
			try{
		       liveinfo = DataService.getLive(token, clienttype);
					if(liveinfo != null){
						Log.i(TAG, "code:"+liveinfo.getString("code"));
						Log.i(TAG, "msg:"+liveinfo.getString("msg"));
						// Both "data" addresses are resolved through getRealLiveUrl, and the
						// resulting strings, possibly empty, are stored in GlobalData.
						JSONObject tmpdetail = liveinfo.getJSONObject("data");
						if (tmpdetail!=null){
							String highQuality = SafeUtils.getString(tmpdetail.getString("highQuality"));
							String lowQuality = SafeUtils.getString(tmpdetail.getString("lowQuality"));
							
							Log.i(TAG, "highQuality:"+highQuality);
							Log.i(TAG, "lowQuality:"+lowQuality);
							
							//设置直播真实地址
							GlobalData.getInstance().setHighQualityUrl(getRealLiveUrl(highQuality));
							GlobalData.getInstance().setLowQualityUrl(getRealLiveUrl(lowQuality));
							
							Log.i(TAG, "real highQuality:"+GlobalData.getInstance().getHighQualityUrl());
							Log.i(TAG, "real lowQuality:"+GlobalData.getInstance().getLowQualityUrl());
						}
					}
			}catch(Exception e){
				e.printStackTrace();
				// Any failure in the request or in parsing yields null.
				liveinfo = null;
			}
			return liveinfo;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			 try {
				 progressDialog.dismiss();
			 } catch (Exception e) {
			 }
			 
			 progressDialog = new ProgressDialog(WelcomeActivity.this);
			 progressDialog.setMessage("正在获得直播地址...");
			 progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	
	//显示启动错误并退出程序
	private void showErrorDialog(String title,String content){
		// Shows a themed custom dialog with the failure icon. Its OK button dismisses the dialog
		// and finishes this activity, so no later startup step runs.
		View view = getLayoutInflater().inflate(R.layout.dialog_default, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_state = (ImageView) view.findViewById(R.id.iv_state);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_title.setText(title);
		iv_state.setImageResource(R.drawable.dialog_faile);
		tv_content.setText(content);
		final Dialog dialog =new Dialog(WelcomeActivity.this,R.style.myDialogTheme);
		dialog.setContentView(view);
		dialog.show();
		
		Button btn_OK = (Button) view.findViewById(R.id.btn_OK);
		btn_OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				WelcomeActivity.this.finish();
			}
		});
	}
}
