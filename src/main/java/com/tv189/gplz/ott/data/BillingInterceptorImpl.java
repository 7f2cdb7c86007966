/*
 * Gates an action behind a server-side billing check. authorize stores the activity and listener
 * in fields and starts AuthAsyncTask with the app token and client type. When the check succeeds,
 * the listener runs. Otherwise a subscribe dialog opens, and its OK button starts
 * SubscribeAsyncTask. A successful subscription dismisses that dialog and asks the user to try
 * again. mActivity, mListener and mSubscribeDialog are overwritten by every call, so the tasks act
 * on whatever the latest call stored.
 */
package com.tv189.gplz.ott.data;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.tv189.gplz.ott.config.SystemConfig;
import com.tv189.gplz.ott.data.service.DataService;
import com.tv189.gplz.ott.data.service.GlobalData;
import com.tv189.gplz.ott.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.aniu.app.dzlc.ott.R;

public class BillingInterceptorImpl implements BillingInterceptor {
	private static final String TAG = BillingInterceptorImpl.class
			.getSimpleName();

	/**
	 * When true, the network check is skipped and the listener runs at once.
	 */
	private boolean debug = false;
	private BillingCallBackListener mListener;
	private Activity mActivity;
	private Dialog mSubscribeDialog;

	public boolean authorize(final Activity activity, final Intent intent) {
		mActivity = activity;
		final Intent tmp_intent = intent;
		// The wrapper reads the mActivity field when it runs, which is the activity stored by the
		// latest call.
		mListener = new BillingCallBackListener() {
			@Override
			public void execute() {
				mActivity.startActivity(tmp_intent);
			}
		};
		
		boolean flag = this.authorize(activity, mListener);
		return flag;
	}

	public boolean authorize(Activity activity,
			final BillingCallBackListener listener) {
		mActivity = activity;
		mListener = listener;

		if (debug) {
			if (listener != null) {
				listener.execute();
			}
		} else {
			// Parameter order is flag, token, client type, matching how doInBackground reads
			// params.
			new AuthAsyncTask().execute("1", GlobalData.getInstance()
					.getAppToken(), SystemConfig.CLIENTTYPE);
		}
		// Returns true at once; the real outcome is delivered later in onPostExecute.
		return true;
	}

	private void showSubscribeDialog(Activity activity,
			BillingCallBackListener listener) {
		mActivity = activity;
		mListener = listener;
		// 加载订阅对话框布局
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialog = inflater.inflate(R.layout.dialog_subscribe, null);

		// The local shadows the field and is copied into it below, so SubscribeAsyncTask can
		// dismiss the dialog.
		final Dialog mSubscribeDialog;
		// 使用myDialogTheme样式新建dialog，内容为上面的view
		mSubscribeDialog = new Dialog(activity, R.style.myDialogTheme);
		mSubscribeDialog.setContentView(dialog);
		mSubscribeDialog.show();

		this.mSubscribeDialog = mSubscribeDialog;

		// 获取对象button
		Button btn_OK = (Button) dialog.findViewById(R.id.btn_OK);
		btn_OK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each click starts a new task.
				new SubscribeAsyncTask().execute("1", GlobalData.getInstance()
						.getAppToken(), SystemConfig.CLIENTTYPE);
			}
		});
	}

	private class AuthAsyncTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog progressDialog;
		String strNoticeTaskFinish;
		boolean isNoticeTaskFinish;
		String token;
		String clienttype;

		@Override
		protected JSONObject doInBackground(String... params) {
			strNoticeTaskFinish = params[0];
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			token = params[1];
			clienttype = params[2];
			// The network call runs on the background thread; a null result leads only to the
			// progress dialog being dismissed.
			JSONObject ret = DataService.auth(token, clienttype);
			return ret;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			
			} catch (Exception e) {
			}

			if (result != null) {
				try {
					// Success is a "00" string or a numeric 0. A code such as "01" fails both
					// tests and opens the subscribe dialog. A non-numeric code such as "E1", or a
					// missing code, throws JSONException and shows the error dialog instead.
					if (result.getString("code").equals("00")
							|| result.getInt("code") == 0) {
						
						if (mListener != null) {
							mListener.execute();
						}
					} else {
						showSubscribeDialog(mActivity, mListener);
					}
				} catch (JSONException e) {
					DialogUtils.showDialog(mActivity, "鉴权异常提示",
							e.getMessage(), false);
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On the first run progressDialog is still null, so dismiss throws and the empty catch
			// absorbs it.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("正在鉴权中...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	private class SubscribeAsyncTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog progressDialog;
		String strNoticeTaskFinish;
		boolean isNoticeTaskFinish;
		String token;
		String clienttype;

		@Override
		protected JSONObject doInBackground(String... params) {
			strNoticeTaskFinish = params[0];
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			token = params[1];
			clienttype = params[2];
			JSONObject ret = DataService.subscribe(token, clienttype);
			return ret;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (result != null) {
				try {
					// Accepts "1001", "00" or numeric 0. A non-numeric code outside these throws
					// in getInt, so the exception dialog is shown rather than the failure message.
					if (result.getString("code").equals("1001")
							|| result.getString("code").equals("00")
							||result.getInt("code") == 0) {
						
						if (mSubscribeDialog != null){
							mSubscribeDialog.dismiss();
						}
						
						// The stored listener is not run here, so the user has to trigger the
						// action again.
						DialogUtils.showDialog(mActivity, "订购提示",
								"你已成功订购,请重新点击进行观看。", true);
					} else {
						DialogUtils.showDialog(mActivity, "订购提示", "订购失败，请重新订购。\n 原因："
								+ result.getString("msg"), false);
					}
				} catch (JSONException e) {
					DialogUtils.showDialog(mActivity, "订购异常提示",
							e.getMessage(), false);
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("正在开通点掌财经业务...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
}
