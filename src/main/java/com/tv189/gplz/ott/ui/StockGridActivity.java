/*
 * Shows one channel's videos as a paged grid, loads each page off the UI thread, and plays a
 * tapped video in VideoPlayerActivity. onCreate reads the channel id and title from the launching
 * intent, wires the buttons and starts the first GridDataLoadAsyncTask. The prev/next buttons, the
 * page keys and the new/hot sort buttons change the shared pageNum or orderby fields and then
 * start a fresh load task. Each load task fetches a JSON page through DataService, updates the
 * paging flags and page label, and replaces the grid adapter. A grid tap starts
 * GetPlayUrlAsyncTask, which resolves a play URL for the content id and launches the player.
 */
package com.tv189.gplz.ott.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tv189.gplz.myinterface.AsyncTaskFinishNoticeListener;
import com.tv189.gplz.ott.adapter.StockGridAdapter;
import com.tv189.gplz.ott.config.SystemConfig;
import com.tv189.gplz.ott.data.model.StockVideoInfo;
import com.tv189.gplz.ott.data.service.DataService;
import com.tv189.gplz.ott.data.service.GlobalData;
import com.tv189.gplz.ott.utils.CallBackListener;
import com.tv189.gplz.ott.utils.DialogUtils;
import com.tv189.gplz.utils.SafeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.aniu.app.dzlc.ott.R;

public class StockGridActivity extends BaseActivity implements View.OnClickListener {

	public static String TAG = "StockGridActivity";
	static String ORDERBY_CREATETIME = "createtime";
	static String ORDERBY_PLAYCOUNT = "playcount";
	AsyncTaskFinishNoticeListener asyncTaskFinishNoticeListener;
	Button btn_prevpage = null;// 前一屏按钮
	Button btn_nextpage = null;// 下一屏按钮
	Button btn_short_new = null;// 最新按钮
	Button btn_short_hot = null;// 最热按钮
	ImageButton btn_home = null;// 返回首页

	/**
	 * GridDataLoadAsyncTask.doInBackground reads this field directly when it builds the request,
	 * because it is not passed as a task parameter. onPostExecute also reads it to highlight the
	 * matching sort button.
	 */
	String orderby = ORDERBY_CREATETIME;

	TextView tv_pageinfo = null;// 页码信息

	TextView grid_title = null;

	GridView stockGridView = null;// 表格

	int type = SystemConfig.TYPE_MORE;// 获得视频参数
	String channelid = "";// 大类ID
	/**
	 * The activity's page counter, sent as the page parameter of each load; only the click
	 * handlers and page keys change it.
	 */
	int pageNum = 1;// 当前第几屏 从1开始
	int pageSize = 10;// 每页大小
	int totalPages = 0;// 总页数
	/**
	 * Both flags start true, so the prev/next buttons and page keys do nothing until a load has
	 * set them from the server's firstPage and lastPage values.
	 */
	boolean mIsFirstPage = true;// 是否第一页
	boolean mIsLastPage = true;// 是否最后一页

	Button mBtnQuit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockgrid);

		grid_title = (TextView) findViewById(R.id.grid_title);
		tv_pageinfo = (TextView) findViewById(R.id.tv_pageinfo);
		stockGridView = (GridView) findViewById(R.id.sgactivity_grid);
		btn_prevpage = (Button) findViewById(R.id.btn_prev);
		btn_nextpage = (Button) findViewById(R.id.btn_next);
		btn_short_new = (Button) findViewById(R.id.btn_short_new);
		btn_short_hot = (Button) findViewById(R.id.btn_short_hot);
		btn_home = (ImageButton) findViewById(R.id.btn_home);

		mBtnQuit = (Button) findViewById(R.id.btn_quit);
		mBtnQuit.setOnClickListener(this);

		Intent tmpintent = getIntent();
		if (tmpintent != null) {
			Bundle tmpbundle = tmpintent.getExtras();
			if (tmpbundle != null) {
				// Bundle.getString yields null when "id" is absent, and that null is then passed
				// as the channel parameter of every load.
				channelid = tmpbundle.getString("id");
				grid_title.setText(tmpbundle.getString("title"));
			}
		}

		// 开始加载视频信息
		new GridDataLoadAsyncTask().execute("1", String.valueOf(type),
				channelid, GlobalData.getInstance().getAppToken(),
				String.valueOf(pageNum), String.valueOf(pageSize),
				SystemConfig.CLIENTTYPE);
		asyncTaskFinishNoticeListener = new AsyncTaskFinishNoticeListener() {

			@Override
			public void AsyncTaskFinish(Object finishObj) {

				if (finishObj instanceof GridDataLoadAsyncTask) {

				} else if (finishObj instanceof GridDataLoadAsyncTask) {
				}

			}
		};

		btn_prevpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard relies on the flag from the last completed load, not on pageNum > 1,
				// so paging follows the server's answer.
				if (!mIsFirstPage) {
					pageNum--;
					StatService.onEvent(StockGridActivity.this, "100213", "上一屏:"+pageNum);
					new GridDataLoadAsyncTask().execute("1",
							String.valueOf(type), channelid, GlobalData
									.getInstance().getAppToken(), String
									.valueOf(pageNum), String.valueOf(pageSize),
							SystemConfig.CLIENTTYPE);
				}

			}
		});

		btn_nextpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsLastPage) {
					pageNum++;
					StatService.onEvent(StockGridActivity.this, "100214", "下一屏:"+pageNum);
					new GridDataLoadAsyncTask().execute("1",
							String.valueOf(type), channelid, GlobalData
									.getInstance().getAppToken(), String
									.valueOf(pageNum), String.valueOf(pageSize),
							SystemConfig.CLIENTTYPE);
				}

			}
		});

		btn_short_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changing the sort always restarts at page 1. orderby must be set before the task
				// starts because doInBackground reads the field rather than a parameter.
				orderby = ORDERBY_CREATETIME;
				pageNum = 1;
				StatService.onEvent(StockGridActivity.this, "100215", "最新视频");
				new GridDataLoadAsyncTask().execute("1",
						String.valueOf(type), channelid, GlobalData
								.getInstance().getAppToken(), String
								.valueOf(pageNum), String.valueOf(pageSize),
						SystemConfig.CLIENTTYPE);

			}
		});

		btn_short_hot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderby = ORDERBY_PLAYCOUNT;
				pageNum = 1;
				StatService.onEvent(StockGridActivity.this, "100216", "最热视频");
				new GridDataLoadAsyncTask().execute("1",
						String.valueOf(type), channelid, GlobalData
								.getInstance().getAppToken(), String
								.valueOf(pageNum), String.valueOf(pageSize),
						SystemConfig.CLIENTTYPE);

			}
		});

		// 设置点击事件
		stockGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The item comes from whichever adapter the last successful load installed.
				StockVideoInfo videoInfo = (StockVideoInfo) adapterView
						.getAdapter().getItem(position);
				if (videoInfo != null) {
					// 按内容ID获取播放地址
					String contentid = videoInfo.getContentId();
					// The label joins the grid title and the video title, for example "点播视频:" +
					// channel title + "|" + video title.
					StatService.onEvent(StockGridActivity.this, "100217", "点播视频:"+grid_title.getText()+"|"+videoInfo.getTitle());
					new GetPlayUrlAsyncTask().execute("1", contentid,
							GlobalData.getInstance().getAppToken(),
							SystemConfig.CLIENTTYPE);
				}
			}
		});

		// 返回首页
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(StockGridActivity.this, "100212", "返回首页|视频列表");
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the quit button is routed here, and exit() runs only from the confirmation dialog's
		// callback.
		if (v == mBtnQuit) {
			CallBackListener listener = new CallBackListener() {

				@Override
				public void execute() {
					exit();
				}
			};
			DialogUtils.showDialog(this, "退出提示", "你确认要退出点掌财经吗？", listener);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	// 实现翻页键下一屏上一屏
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Unlike the on-screen buttons, the page keys page only when type is TYPE_MORE.
		if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) // 下一屏
		{
			if (type == SystemConfig.TYPE_MORE) {
				if (!mIsLastPage) {

					pageNum++;
					new GridDataLoadAsyncTask().execute("1",
							String.valueOf(type), channelid, GlobalData
									.getInstance().getAppToken(), String
									.valueOf(pageNum), String.valueOf(pageSize),
							SystemConfig.CLIENTTYPE);

				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) // 上一屏
		{
			if (type == SystemConfig.TYPE_MORE) {
				if (!mIsFirstPage) {

					pageNum--;
					new GridDataLoadAsyncTask().execute("1",
							String.valueOf(type), channelid, GlobalData
									.getInstance().getAppToken(), String
									.valueOf(pageNum), String.valueOf(pageSize),
							SystemConfig.CLIENTTYPE);
				}
			}

		}

		// super is called even after a page key has started a load, so the key still gets the base
		// class's default handling.
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Parameter order is: params[0] a notice flag, where "0" means notify the listener when
	 * finished; [1] type; [2] channel id; [3] token; [4] page; [5] page size; [6] client type.
	 */
	private class GridDataLoadAsyncTask extends
			AsyncTask<String, Void, JSONObject> {

		ProgressDialog progressDialog;

		String strNoticeTaskFinish;
		boolean isNoticeTaskFinish;
		/**
		 * These fields shadow the activity's type, channelid, pageNum and pageSize. Inside the
		 * task those names mean the values parsed from params.
		 */
		int type;
		String channelid;
		String token;
		int pageNum;
		int pageSize;
		String clienttype;

		@Override
		protected JSONObject doInBackground(String... params) {
			strNoticeTaskFinish = params[0];
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");

			type = Integer.parseInt(params[1]);
			channelid = params[2];
			token = params[3];
			pageNum = Integer.parseInt(params[4]);
			pageSize = Integer.parseInt(params[5]);
			clienttype = params[6];

			JSONObject tmprstjson = null;
			try {

				tmprstjson = DataService.getMoreVideoList(token, clienttype,
						channelid, pageNum, pageSize, orderby);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return tmprstjson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			try {
				// If dismiss throws, the empty catch lets the rest of the update still run.
				progressDialog.dismiss();
			} catch (Exception ex) {

			}

			JSONArray tmpjsonarray = null;
			if (result != null) {
				try {
					// getString throws when "code" or "msg" is missing, which jumps to the outer
					// catch and skips the whole update.
					Log.i(TAG, "code:" + result.getString("code"));
					Log.i(TAG, "msg:" + result.getString("msg"));

					JSONObject tmpdetail = null;
					// This type is the task's copy parsed from params[1].
					if (type == SystemConfig.TYPE_RECOMMEND) {
						// 推荐：data 为数组，无分页信息
						if (!result.isNull("data")) {
							tmpjsonarray = result.getJSONArray("data");
						}

						// Recommend lists carry no paging, so both flags are set true, which turns
						// prev/next and the page keys into no-ops.
						tv_pageinfo.setText("");
						totalPages = 1;
						mIsFirstPage = true;
						mIsLastPage = true;

					} else {
						// 更多：data 含分页信息
						if (!result.isNull("data")) {

							if (orderby.equals(ORDERBY_CREATETIME)) {
								btn_short_new
										.setBackgroundResource(R.drawable.grid_btnbgdef_selected);
								btn_short_hot
										.setBackgroundResource(R.drawable.grid_btnbgdef);
							} else {
								btn_short_new
										.setBackgroundResource(R.drawable.grid_btnbgdef);
								btn_short_hot
										.setBackgroundResource(R.drawable.grid_btnbgdef_selected);

							}

							tmpdetail = result.getJSONObject("data");
							// In this block pageNum is the task's own field, so the server's
							// zero-based number plus one only feeds the label; the activity's
							// pageNum keeps the value the handler set. totalPages, mIsFirstPage
							// and mIsLastPage are the activity's fields.
							if (tmpdetail != null) {
								// 当前第几屏，服务端从0开始，显示从1开始
								pageNum = tmpdetail.getInt("number") + 1;
								// 总页数
								totalPages = tmpdetail.getInt("totalPages");
								// 是否第一页
								mIsFirstPage = tmpdetail.getBoolean("firstPage");
								// 是否最后一页
								mIsLastPage = tmpdetail.getBoolean("lastPage");

								int tmpsize = tmpdetail.getInt("totalSize");
								// Example: totalSize 25, number 1 and totalPages 3 give "共25个
								// 2/3屏".
								String tmppageinfo = "共" + tmpsize + "个  "
										+ pageNum + "/" + totalPages + "屏";
								tv_pageinfo.setText(tmppageinfo);

								tmpjsonarray = tmpdetail
										.getJSONArray("content");
							}

						}
					}

					// A null array, for example when "data" is null, leaves the previous adapter
					// in place.
					if (tmpjsonarray != null) {
						try {
							// 生成表格数据
							List<StockVideoInfo> tmplist = new ArrayList<StockVideoInfo>();
							// If any item lacks img, title, id or beginTime, getString throws, the
							// inner catch logs it, and the whole page is dropped while the old
							// grid stays.
							for (int i = 0; i < tmpjsonarray.length(); i++) {
								JSONObject tmpjsonobj = (JSONObject) tmpjsonarray
										.get(i);
								StockVideoInfo tmpitem = new StockVideoInfo();
								tmpitem.setPoster(SafeUtils
										.getString(tmpjsonobj
												.getString("img")));
								tmpitem.setTitle(SafeUtils
										.getString(tmpjsonobj
												.getString("title")));
								tmpitem.setContentId(SafeUtils
										.getString(tmpjsonobj.getString("id")));
								tmpitem.setCreatetime(tmpjsonobj.getString("beginTime"));

								tmplist.add(tmpitem);
							}

							// 适配器
							StockGridAdapter gridAdapter = new StockGridAdapter(
									StockGridActivity.this, tmplist, 10);
							// setAdapter replaces the grid contents wholesale with the new page.
							stockGridView.setAdapter(gridAdapter);

						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage());
						}

					} else {
						Log.i(TAG, "没有数据");
					}

				} catch (Exception ex) {

					Log.e(TAG, "数据异常" + ex.getMessage());
				}

			}

			// isNoticeTaskFinish is true only when params[0] was "0".
			if (isNoticeTaskFinish) {
				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// For a new task progressDialog is still null, so this dismiss throws a
				// NullPointerException that the empty catch absorbs.
				progressDialog.dismiss();
			} catch (Exception ex) {

			}
			// Each task owns its dialog, which its onPostExecute dismisses.
			progressDialog = new ProgressDialog(StockGridActivity.this);
			progressDialog.setMessage("正在加载数据...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	// 获得播放地址 再用视频播放器调用地址播放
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
			strNoticeTaskFinish = params[0];
			// Same notice-flag rule as the grid loader: only "0" makes onPostExecute call the
			// listener.
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			contentid = params[1];
			token = params[2];
			clienttype = params[3];
			JSONObject tmprstjson = null;
			try {
				tmprstjson = DataService
						.getVideoPlayUrl(token, clienttype, contentid);
			} catch (Exception e) {
				// On failure the result stays null, so onPostExecute finds no URL and starts no
				// player.
				Log.e(TAG, "获得播放地址异常：" + e.toString());
			}
			return tmprstjson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			try {
				progressDialog.dismiss();
			} catch (Exception ex) {

			}

			String tmpplayurl = "";

			if (result != null) {
				try {
					Log.i(TAG, "code:" + SafeUtils.getString(result.getString("code")));
					Log.i(TAG, "msg:" + SafeUtils.getString(result.getString("msg")));

					// has() is also true for a JSON null value. getJSONObject then throws, and the
					// catch leaves tmpplayurl empty.
					if (result.has("data")) {
						JSONObject data = result.getJSONObject("data");
						tmpplayurl = SafeUtils.getString(data.getString("playUrl"));
					}
				} catch (Exception ex) {
					Log.e(TAG, "获得地址异常：" + ex.getMessage());
				}

			}

			Log.i(TAG, "playurl:" + tmpplayurl);
			// With no URL only an error is logged, and the user stays on the grid.
			if (tmpplayurl == null || tmpplayurl.equals("")) {
				Log.e(TAG, "播放地址不存在 ");
			} else {
				try {
					Intent intent = new Intent(StockGridActivity.this,
							VideoPlayerActivity.class);
					// The player receives the resolved URL under the "url" extra.
					intent.putExtra("url", tmpplayurl);
					// 点播不是直播
					intent.putExtra("isLive", false);
					// If no activity can be found, ActivityNotFoundException is caught and logged,
					// and the grid stays open.
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Log.e(TAG, ex.getMessage());
				}

			}

			if (isNoticeTaskFinish) {
				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {

			}
			progressDialog = new ProgressDialog(StockGridActivity.this);
			progressDialog.setMessage("正在获得播放地址准备启动中...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

}
