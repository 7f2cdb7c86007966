/*
 * Runs the home screen of a stock-video app: a looping live preview, a hot-stocks list, a
 * featured-video list, navigation buttons and an update check. On create, the hot-stocks task runs
 * first; when it finishes it tells asyncTaskFinishNoticeListener, which then starts the
 * featured-list task, so the two loads run one after the other. Live stream URLs are fetched in
 * the background, resolved from a Ref href in each response and cached in GlobalData, and later
 * calls read that cache before fetching again. Each background task shows its own progress dialog
 * and touches views only in onPostExecute, on the main thread.
 */
package com.tv189.gplz.ott.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tv189.gplz.myinterface.AsyncTaskFinishNoticeListener;
import com.tv189.gplz.ott.adapter.GeguTopAdapter;
import com.tv189.gplz.ott.adapter.HonorGuestAdapter;
import com.tv189.gplz.ott.adapter.RmgpAdapter;
import com.tv189.gplz.ott.config.SystemConfig;
import com.tv189.gplz.ott.data.UpdateService;
import com.tv189.gplz.ott.data.model.StockDataInfo;
import com.tv189.gplz.ott.data.model.StockVideoInfo;
import com.tv189.gplz.ott.data.service.DataService;
import com.tv189.gplz.ott.data.service.GlobalData;
import com.tv189.gplz.ott.utils.CallBackListener;
import com.tv189.gplz.ott.utils.DialogUtils;
import com.tv189.gplz.ott.view.MyVideoView;
import com.tv189.gplz.utils.HttpUtils;
import com.tv189.gplz.utils.SafeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.aniu.app.dzlc.ott.R;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "MainActivity";

	/**
	 * Receives the finished task from any task started with "0" as its first argument; it tells
	 * task types apart with instanceof to decide the next load.
	 */
	AsyncTaskFinishNoticeListener asyncTaskFinishNoticeListener;
	/**
	 * Plays the looping home-screen preview; startVideo sets its source, onPause and onDestroy
	 * stop it, and GetLiveAsyncTask may replace its source once the URLs arrive.
	 */
	public MyVideoView myVideoView;
	ImageButton mImgBtnLive;// 直播
	ImageButton mImgBtnBK;// 百科
	ImageButton mImgBtnDP;// 大盘
	ImageButton mImgBtnGeGu;// 个股
	ImageButton mImgBtnJiGou;// 机构
	ImageButton mImgBtnLzqua;// 点掌Q&A
	ImageButton mImgBtnIndex;// 首页
	ImageButton mImgStockSearch;// 搜索
	Button mBtnQuit;// 退出
	Button mBtnCheckVersion;// 检查更新
	private TextView txtIndexReco;
	private ListView gegutopList;
	private ListView rmgpList;
	private GeguTopAdapter geguTopAdapter;
	private RmgpAdapter rmgpAdapter;

	private HonorGuestAdapter honorGuestAdapter;
	private ListView honorguestList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		myVideoView = (MyVideoView) this.findViewById(R.id.videoView_ad);
		// Date string in yyyy-MM-dd form, passed to the hot-stocks task as its fourth argument.
		String tmpcurrentdate = SafeUtils.getCurrentTimeStr("yyyy-MM-dd");

		txtIndexReco = (TextView) findViewById(R.id.index_reco);

		// 个股精选
		gegutopList = (ListView) findViewById(R.id.list_ggtop);
		// Both adapters start with an empty list and are filled later by setData plus refresh in
		// the matching task's onPostExecute.
		geguTopAdapter = new GeguTopAdapter(MainActivity.this,
				new ArrayList<StockVideoInfo>(), 8);
		gegutopList.setAdapter(geguTopAdapter);
		gegutopList.setOnItemClickListener(this);

		// 热门股票
		rmgpList = (ListView) findViewById(R.id.list_rmgp);
		rmgpAdapter = new RmgpAdapter(MainActivity.this,
				new ArrayList<StockDataInfo>(), 8);
		rmgpList.setAdapter(rmgpAdapter);
		rmgpList.setOnItemClickListener(this);
		// First argument "0" makes this task call asyncTaskFinishNoticeListener when done, which
		// starts the featured-list load. The listener is assigned further down, but onPostExecute
		// runs on the main thread only after onCreate returns, so the field is set by then.
		new RmgpLoadAsyncTask().execute("0",
				GlobalData.getInstance().getAppToken(),
				SystemConfig.CLIENTTYPE, tmpcurrentdate);

		mImgBtnIndex = (ImageButton) this.findViewById(R.id.imgbtn_home);
		// Gives the home button initial focus, so remote-control navigation starts there.
		mImgBtnIndex.requestFocus();
		mImgBtnLive = (ImageButton) this.findViewById(R.id.imgbtn_live);
		mImgBtnLive.setOnClickListener(this);
		mImgBtnBK = (ImageButton) this.findViewById(R.id.imgbtn_bk);
		mImgBtnBK.setOnClickListener(this);
		mImgBtnDP = (ImageButton) this.findViewById(R.id.imgbtn_dp);
		mImgBtnDP.setOnClickListener(this);
		mImgBtnGeGu = (ImageButton) this.findViewById(R.id.imgbtn_gegu);
		mImgBtnGeGu.setOnClickListener(this);
		mImgBtnJiGou = (ImageButton) this.findViewById(R.id.imgbtn_jigou);
		mImgBtnJiGou.setOnClickListener(this);
		mImgBtnLzqua = (ImageButton) this.findViewById(R.id.imgbtn_lzqua);
		mImgBtnLzqua.setOnClickListener(this);
		mBtnQuit = (Button) this.findViewById(R.id.btn_quit);
		mBtnQuit.setOnClickListener(this);
		mImgStockSearch = (ImageButton) this.findViewById(R.id.iv_stocksearch);
		mImgStockSearch.setOnClickListener(this);
		mBtnCheckVersion = (Button) this.findViewById(R.id.btn_check_version);
		mBtnCheckVersion.setOnClickListener(this);

		// Chains the loads: a finished RmgpLoadAsyncTask starts GeguTopLoadAsyncTask, also with
		// "0". A finished GeguTopLoadAsyncTask, or a GetLiveAsyncTask started with "0", matches no
		// branch that does anything, so the chain stops.
		asyncTaskFinishNoticeListener = new AsyncTaskFinishNoticeListener() {

			@Override
			public void AsyncTaskFinish(Object finishObj) {
				if (finishObj instanceof RmgpLoadAsyncTask) {
					// 热门股票加载完成后加载个股精选
					new GeguTopLoadAsyncTask().execute("0", GlobalData
							.getInstance().getAppToken(),
							SystemConfig.CLIENTTYPE);
				} else if (finishObj instanceof GeguTopLoadAsyncTask) {

				}

			}
		};

		startVideo();
		// Checks for an update on every launch; the check-version button runs the same task again.
		new CheckVersion().execute();
	}

	/**
	 * Sends the installed versionName to DataService.updateOttVersions in the background, then
	 * builds an update dialog from the reply's data object on the main thread.
	 */
	private class CheckVersion extends AsyncTask<Void, Void, JSONObject> {
		PackageManager packageManager;
		PackageInfo packageInfo = null;
		/**
		 * Fallback version name, kept only if the package lookup never assigns one; on
		 * NameNotFoundException the task returns null and no dialog is built.
		 */
		String versionName = "1.0";
		String token;
		JSONObject versionInfo;
		ProgressDialog progressDialog;

		@Override
		protected JSONObject doInBackground(Void... params) {
			packageManager = getPackageManager();
			try {
				packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
				versionInfo = DataService.updateOttVersions(versionName);
				return versionInfo;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Reads the versionInfo field rather than result; both hold the same object from
			// doInBackground. A missing code, msg or data key throws JSONException, which is
			// caught below, so no dialog appears.
			if (versionInfo != null) {
				try {
					Log.i(TAG, "code:" + versionInfo.getString("code"));
					Log.i(TAG, "msg:" + versionInfo.getString("msg"));
					JSONObject tmpdetail = versionInfo.getJSONObject("data");
					if (tmpdetail != null) {
						String appPath = SafeUtils.getString(tmpdetail
								.getString("appPath"));
						String appId = SafeUtils.getString(tmpdetail
								.getString("id"));
						String appContent = SafeUtils.getString(tmpdetail
								.getString("appContent"));
						String appDate = SafeUtils.getString(tmpdetail
								.getString("date"));
						String upgradFlag = SafeUtils.getString(tmpdetail
								.getString("upgradFlag"));
						String deviceType = SafeUtils.getString(tmpdetail
								.getString("deviceType"));
						String version = SafeUtils.getString(tmpdetail
								.getString("version"));

						AlertDialog.Builder alBuilder = null;
						try {
							alBuilder = new AlertDialog.Builder(
									MainActivity.this);
							alBuilder
									.setCancelable(false)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle("发现新版本")
									.setMessage(
											"发现新版本"
													+ MainActivity.this.getResources()
															.getString(
																	R.string.app_name)
													+ "，版本号 "
													+ version
													+ " ，是否立即更新？\n\n更新内容：\n\n"
													+ appContent);
						} catch (Exception e) {
						}

						// upgradFlag "1" marks a forced update. The dialog then has no "later"
						// button, and cancelling it, for example with the back key, finishes this
						// activity. Any other value adds a "下次再说" button whose handler does
						// nothing, so the dialog just closes.
						if (upgradFlag != null
								&& upgradFlag.equalsIgnoreCase("1")) {
							// 强制更新：取消对话框即退出页面
							alBuilder.setCancelable(true);
							alBuilder
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											finish();
										}

									});

						} else {
							alBuilder.setNegativeButton("下次再说",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
						}

						alBuilder.setNeutralButton("立即更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The install URL is handed to UpdateService through a
										// static field before the service starts, so the service
										// reads the value set here.
										UpdateService.INSTALL_APK_URL = appPath;
										Log.e("---getAppPath---", "---"
												+ appPath);

										startService(new Intent(
												MainActivity.this,
												UpdateService.class));
										dialog.dismiss();
									}
								});

						final AlertDialog dialog = alBuilder.create();
						// The dialog is built here but shown through runOnUiThread.
						MainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								dialog.show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the preview while the screen is hidden; onResume calls startVideo again to restore
		// it.
		myVideoView.stopPlayback();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		myVideoView.stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startVideo();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly but routes to the same exit confirmation as the
		// quit button.
		action_exitApp();
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Sets both listeners before any source is assigned, so preparation triggers start and
	 * looping. If a low-quality URL is already cached it is played at once. Otherwise
	 * GetLiveAsyncTask fetches the URLs with playtype "2", which makes it play the high-quality
	 * URL in this same view when done.
	 */
	public void startVideo() {
		myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mp.setLooping(true);
			}
		});
		myVideoView.setMySizeChangeLinstener(new MyVideoView.MySizeChangeLinstener() {
			@Override
			public void doMyThings() {
			}
		});

		if (GlobalData.getInstance().getLowQualityUrl() != null
				&& !GlobalData.getInstance().getLowQualityUrl().equals("")) {
			// 设置视频源
			myVideoView.setVideoURI(Uri.parse(GlobalData.getInstance()
					.getLowQualityUrl()));
		} else {
			// 异步加载直播地址
			new GetLiveAsyncTask().execute("0", GlobalData.getInstance()
					.getAppToken(), SystemConfig.CLIENTTYPE, "2");
		}
	}
	
	/**
	 * 请求地址并从返回内容的 Ref href 中解析出真实直播地址
	 */
	private String getRealLiveUrl(String url) {
		String realurl = "";
		try {
			// Blocking HTTP call, so this method must run off the main thread; GetLiveAsyncTask
			// calls it from doInBackground.
			String response = HttpUtils.get(url, null, "UTF-8");
			Log.i(TAG, response);
			String tmp1 = "<Ref href=\"";
			String tmp2 = "\"";
			if (response != null && response.length() > 0) {
				int tmpindex = response.indexOf(tmp1);
				if (tmpindex >= 0) {
					int tmpindex2 = response.indexOf(tmp2, tmpindex
							+ 1 + tmp1.length());
					if (tmpindex2 > 0) {
						realurl = response.substring(
								tmpindex + tmp1.length(),
								tmpindex2);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
		return realurl;
	}

	@Override
	public void onClick(View view) {

		// Quit is handled outside the try block, since it only opens a confirmation dialog and
		// starts no activity.
		if (view == mBtnQuit) {
			// 退出
			System.out.print("退出应用");
			action_exitApp();
		} else {
			try {

				// When a high-quality URL is already cached, opens LivePlayerActivity at once,
				// passing the cached low-quality URL. Otherwise it fetches the URLs with playtype
				// "1", so the task opens the player itself after the fetch.
				if (view == mImgBtnLive) {
					StatService.onEvent(this, "100101", "直播");
					// 直播
					if (GlobalData.getInstance().getHighQualityUrl() != null
							&& !GlobalData.getInstance().getHighQualityUrl()
									.equals("")) {
						try {
							Intent intent = new Intent(this, LivePlayerActivity.class);
							intent.putExtra("url", GlobalData.getInstance().getLowQualityUrl());
							intent.putExtra("isLive", true);
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Log.e(TAG, e.getMessage());
						}
					} else {
						new GetLiveAsyncTask().execute("0", GlobalData
								.getInstance().getAppToken(),
								SystemConfig.CLIENTTYPE, "1");
					}

				} else if (view == mImgBtnBK) {
					StatService.onEvent(this, "100102", "百科");
					// 百科
					Intent itDate = new Intent(
							MainActivity.this,
							com.tv189.gplz.ott.ui.StockGridActivity.class);
					itDate.putExtra("id", SystemConfig.GUIDEID_GSBK);
					itDate.putExtra("title", "百科");
					startActivity(itDate);
				} else if (view == mImgBtnDP) {
					StatService.onEvent(this, "100103", "大盘");
					// 大盘
					Intent itDate = new Intent(
							MainActivity.this,
							com.tv189.gplz.ott.ui.StockGridActivity.class);
					itDate.putExtra("id", SystemConfig.GUIDEID_DPFX);
					itDate.putExtra("title", "大盘");
					startActivity(itDate);
				} else if (view == mImgBtnGeGu) {
					StatService.onEvent(this, "100104", "个股");
					// 个股
					Intent itDate = new Intent(
							MainActivity.this,
							com.tv189.gplz.ott.ui.StockGridActivity.class);
					itDate.putExtra("id", SystemConfig.GUIDEID_GGFX);
					itDate.putExtra("title", "个股");
					startActivity(itDate);
				} else if (view == mImgBtnJiGou) {
					StatService.onEvent(this, "100105", "机构");
					// 机构
					Intent itDate = new Intent(
							MainActivity.this,
							com.tv189.gplz.ott.ui.StockGridActivity.class);
					itDate.putExtra("id", SystemConfig.GUIDEID_JGKS);
					itDate.putExtra("title", "机构");
					startActivity(itDate);
				} else if (view == mImgBtnLzqua) {
					StatService.onEvent(this, "100106", "点掌Q&A");
					// 点掌Q&A
					Intent itDate = new Intent(
							MainActivity.this,
							com.tv189.gplz.ott.ui.StockGridActivity.class);
					itDate.putExtra("id", SystemConfig.GUIDEID_LZQAA);
					itDate.putExtra("title", "点掌Q&A");
					startActivity(itDate);
				} else if (view == mBtnCheckVersion) {
					// Runs a fresh update check; if an update is reported, the same dialog as at
					// launch appears.
					StatService.onEvent(this, "100110", "检查更新");
					// 检查更新
					new CheckVersion().execute();
				} else if (view == mImgStockSearch) {
					// 搜索
					StatService.onEvent(this, "100108", "搜索股票页面");
					Intent itSearch = new Intent(MainActivity.this,
							StockSearchActivity.class);
					startActivity(itSearch);
				}
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
		}

	}

	/**
	 * Shows a confirmation dialog; exit() runs only if the callback is invoked, so declining
	 * leaves the app open.
	 */
	protected void action_exitApp() {
		CallBackListener listener = new CallBackListener() {

			@Override
			public void execute() {
				exit();
			}
		};

		DialogUtils.showDialog(this, "退出提示", "你确认要退出点掌财经吗？", listener);
		return;
	}

	/**
	 * 个股精选，热门股票列表点击响应，类型需要判断
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tells the two lists apart by identity of the parent view, since both share this one
		// listener.
		if (parent == this.rmgpList) {
			// 打开股票详情
			StockDataInfo info = (StockDataInfo) parent.getAdapter().getItem(
					position);
			StatService.onEvent(this, "100107", "热门股票:" + info.getStockCode()
					+ "|" + info.getStockName());
			Intent itSearch = new Intent(MainActivity.this,
					StockDataInfoDescActivity.class);
			itSearch.putExtra("stockCode", info.getStockCode());
			itSearch.putExtra("stockName", info.getStockName());
			startActivity(itSearch);
		} else if (parent == this.gegutopList) {
			// 执行视频播放
			StockVideoInfo c = (StockVideoInfo) parent.getAdapter().getItem(
					position);
			if (c != null) {
				StatService.onEvent(this, "100109", "个股精评:" + c.getTitle());

				String contentid = c.getContentId();
				// First argument "1" means this task does not notify
				// asyncTaskFinishNoticeListener; it opens the player itself once it has a play
				// URL.
				new GetPlayUrlAsyncTask().execute("1", contentid,
						GlobalData.getInstance().getAppToken(),
						SystemConfig.CLIENTTYPE);
			}
		}

	}

	/**
	 * 获得个股精选数据
	 * 
	 */
	private class GeguTopLoadAsyncTask extends
			AsyncTask<String, Void, JSONObject> {
		ProgressDialog progressDialog;
		String strNoticeTaskFinish;
		boolean isNoticeTaskFinish;
		String token;
		String clienttype;

		@Override
		protected JSONObject doInBackground(String... params) {
			strNoticeTaskFinish = params[0];
			// Only "0" turns on the completion notice to asyncTaskFinishNoticeListener; any other
			// value leaves it off.
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			token = params[1];
			clienttype = params[2];

			JSONObject tmprstjson = null;
			try {
				tmprstjson = DataService.getHomeRecommends(token, clienttype);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tmprstjson;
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
					Log.i(TAG, "code:" + result.getString("code"));
					Log.i(TAG, "msg:" + result.getString("msg"));
					// Requires info and info.spec5 to be present; otherwise the list keeps its
					// current rows and the notice below still fires.
					if (!result.isNull("info")
							&& !result.getJSONObject("info").isNull("spec5")) {
						JSONArray datas = result.getJSONObject("info")
								.getJSONArray("spec5");
						String indexRecoName = result.getJSONObject("info")
								.getString("specname");
						txtIndexReco.setText(indexRecoName);
						List<StockVideoInfo> tmplist = new ArrayList<StockVideoInfo>();
						for (int i = 0; i < datas.length(); i++) {
							StockVideoInfo tmpitem = new StockVideoInfo();
							// A row missing title or contentId is logged and skipped, so the list
							// can hold fewer rows than spec5 has entries.
							try {
								JSONObject tmpdetail = datas.getJSONObject(i);
								tmpitem.setTitle(tmpdetail.getString("title"));
								tmpitem.setContentId(tmpdetail
										.getString("contentId"));
								tmplist.add(tmpitem);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						geguTopAdapter.setData(tmplist);
						geguTopAdapter.refresh();

						// 按所有子项高度设置列表高度
						int totalHeight = 0;
						for (int i = 0; i < geguTopAdapter.getCount(); i++) {
							View listItem = geguTopAdapter.getView(i, null,
									gegutopList);
							listItem.measure(0, 0); // 计算子项View 的宽高
							totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
						}
						ViewGroup.LayoutParams params = gegutopList
								.getLayoutParams();
						params.height = totalHeight
								+ (gegutopList.getDividerHeight() * (geguTopAdapter
										.getCount() - 1));
						gegutopList.setLayoutParams(params);
					}
				} catch (Exception ex) {
					Log.e(TAG, "系统异常：" + ex.toString());
				}
			}
			// 异步任务结束后，通知listener执行后续操作
			if (isNoticeTaskFinish) {
				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// Each task creates its own dialog here and dismisses it in onPostExecute, so a dialog
			// stays up only while its task is running.
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("正在加载推荐数据...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 获得热门股票数据
	 * 
	 */
	private class RmgpLoadAsyncTask extends
			AsyncTask<String, Void, JSONObject> {
		ProgressDialog progressDialog;
		String strNoticeTaskFinish;
		boolean isNoticeTaskFinish;
		String token;
		String clienttype;
		/**
		 * token, clienttype and currentdate are read from the arguments, but getRmgpList is called
		 * without them.
		 */
		String currentdate;

		@Override
		protected JSONObject doInBackground(String... params) {
			strNoticeTaskFinish = params[0];
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			token = params[1];
			clienttype = params[2];
			currentdate = params[3];

			JSONObject tmprstjson = null;
			try {
				tmprstjson = DataService.getRmgpList();
			} catch (Exception e) {
				Log.e(TAG, "获得数据getRmgpLit异常：" + e.toString());
			}
			return tmprstjson;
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
					Log.i(TAG, "code:" + result.getString("code"));
					Log.i(TAG, "msg:" + result.getString("msg"));

					if (!result.isNull("data")) {
						JSONArray datas = result.getJSONArray("data");
						List<StockDataInfo> tmpstocklist = new ArrayList<StockDataInfo>();
						for (int i = 0; i < datas.length(); i++) {
							StockDataInfo tmpitem = new StockDataInfo();
							try {
								JSONObject tmpdetail = datas.getJSONObject(i);
								// Pads the numeric stock code to six digits, so a stockCode of 600
								// becomes "000600". A row whose stockCode is not an int, or that
								// lacks stockName, is logged and skipped.
								String str = String.format("%06d",
										tmpdetail.getInt("stockCode"));
								tmpitem.setStockCode(str);
								tmpitem.setStockName(tmpdetail
										.getString("stockName"));

								tmpstocklist.add(tmpitem);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						rmgpAdapter.setData(tmpstocklist);
						rmgpAdapter.refresh();
					}
				} catch (Exception ex) {
					Log.e(TAG, "系统异常：" + ex.toString());
				}
			}
			// 异步任务结束后，通知listener执行后续操作
			if (isNoticeTaskFinish) {
				// Notifying here starts GeguTopLoadAsyncTask when this task was started with "0",
				// as it is from onCreate.
				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("正在加载热门股票数据...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 获得直播地址，playtype 为 "1" 时跳转直播页面，否则在首页播放
	 * 
	 */
	private class GetLiveAsyncTask extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog progressDialog;
		String strNoticeTaskFinish;
		boolean isNoticeTaskFinish;
		String token;
		String clienttype;
		String playtype;

		@Override
		protected JSONObject doInBackground(String... params) {
			strNoticeTaskFinish = params[0];
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			token = params[1];
			clienttype = params[2];
			playtype = params[3];

			JSONObject tmprstjson = null;
			try {
				// All network work, including both getRealLiveUrl calls, runs here in the
				// background. Any exception, for example from a missing data key, makes the task
				// return null. The GlobalData URLs keep whatever was set before the failure.
				tmprstjson = DataService.getLive(token, clienttype);
				if (tmprstjson != null) {
					Log.i(TAG, "code:" + tmprstjson.getString("code"));
					Log.i(TAG, "msg:" + tmprstjson.getString("msg"));
					JSONObject tmpdetail = tmprstjson.getJSONObject("data");
					if (tmpdetail != null) {
						String highQuality = SafeUtils
								.getString(tmpdetail.getString("highQuality"));
						String lowQuality = SafeUtils
								.getString(tmpdetail.getString("lowQuality"));
						Log.i(TAG, "highQuality:" + highQuality);
						Log.i(TAG, "lowQuality:" + lowQuality);
						
						// 获取真实直播地址
						GlobalData.getInstance().setHighQualityUrl(getRealLiveUrl(highQuality));
						GlobalData.getInstance().setLowQualityUrl(getRealLiveUrl(lowQuality));
						Log.i(TAG, "real highQuality:" + GlobalData.getInstance().getHighQualityUrl());
						Log.i(TAG, "real lowQuality:" + GlobalData.getInstance().getLowQualityUrl());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				tmprstjson = null;
			}
			return tmprstjson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// 异步任务结束后，通知listener执行后续操作
			if (isNoticeTaskFinish) {
				// From startVideo this task is started with "0", but the listener has no branch
				// that acts on GetLiveAsyncTask.
				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			}
			// playtype "1" comes from the live button and opens the high-quality stream in
			// LivePlayerActivity; nothing happens if the URL is still empty. Any other value, "2"
			// from startVideo, plays inline instead.
			if (playtype.equals("1")) {
				// 直播,跳转页面
				if (GlobalData.getInstance().getHighQualityUrl() != null
						&& !GlobalData.getInstance().getHighQualityUrl()
								.equals("")) {
					try {
						Intent intent = new Intent(MainActivity.this, LivePlayerActivity.class);
						intent.putExtra("url", GlobalData.getInstance().getHighQualityUrl());
						intent.putExtra("isLive", true);
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			} else {

				// Sets the same start-and-loop listeners as startVideo before the new source, so
				// playback begins as soon as it is prepared.
				myVideoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
								mp.setLooping(true);
							}
						});
				myVideoView
						.setMySizeChangeLinstener(new MyVideoView.MySizeChangeLinstener() {
							@Override
							public void doMyThings() {
							}
						});

				// Inline playback uses the high-quality URL here, while startVideo uses the cached
				// low-quality one; with an empty URL the view keeps its old source.
				if (GlobalData.getInstance().getHighQualityUrl() != null
						&& !GlobalData.getInstance().getHighQualityUrl()
								.equals("")) {
					// 设置视频源
					myVideoView.setVideoURI(Uri.parse(GlobalData.getInstance()
							.getHighQualityUrl()));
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
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("正在获得直播地址...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 获取指定的视频播放地址
	 * 
	 */
	private class GetPlayUrlAsyncTask extends
			AsyncTask<String, Void, JSONObject> {
		ProgressDialog progressDialog;
		String strNoticeTaskFinish;
		boolean isNoticeTaskFinish;
		String contentid;
		String token;
		String clienttype;

		@Override
		protected JSONObject doInBackground(String... params) {
			// Arguments come in the order flag, contentid, token, clienttype, which differs from
			// the other tasks, where token comes second.
			strNoticeTaskFinish = params[0];
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			contentid = params[1];
			token = params[2];
			clienttype = params[3];

			JSONObject tmprstjson = null;
			try {
				tmprstjson = DataService.getVideoPlayUrl(token, clienttype,
						contentid);
			} catch (Exception e) {
				Log.e(TAG, "获得播放地址异常：" + e.toString());
			}
			return tmprstjson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			String tmpplayurl = "";
			if (result != null) {
				try {
					Log.i(TAG, "code:" + SafeUtils.getString(result.getString("code")));
					Log.i(TAG, "msg:" + SafeUtils.getString(result.getString("msg")));
					// A reply without data leaves the URL empty; data without playUrl throws, is
					// logged, and also leaves it empty.
					if (result.has("data"))
						tmpplayurl = SafeUtils.getString(result.getJSONObject("data")
								.getString("playUrl"));

				} catch (Exception ex) {
					Log.e(TAG, "获得地址异常：" + ex.getMessage());
				}
			}
			Log.i(TAG, "playurl:" + tmpplayurl);
			// With no usable URL nothing opens and the failure is only logged; the user sees the
			// progress dialog close without playback.
			if (tmpplayurl != null && !tmpplayurl.equals("")) {
				try {
					Intent intent = new Intent(MainActivity.this, LivePlayerActivity.class);
					intent.putExtra("url", tmpplayurl);
					intent.putExtra("isLive", true);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, e.getMessage());
				}
			} else {
				Log.e(TAG, "播放地址不存在 ");
			}
			// 异步任务结束后，通知listener执行后续操作
			if (isNoticeTaskFinish) {
				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("正在获得播放地址准备启动中...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
}
