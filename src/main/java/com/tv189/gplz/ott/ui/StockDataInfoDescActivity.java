/*
 * Shows detail for one stock whose name and code arrive as intent extras. Two background tasks run
 * one after the other. The first fetches a quote string, parses it into StockInfoVo records, and
 * paints the price and change rate in red or green. Its completion reaches
 * asyncTaskFinishNoticeListener, which starts the second task; that task loads JSON items into the
 * grid and shows the first item's image and memo. Picking a grid item swaps the image and text,
 * and the quit and home buttons leave the screen.
 */
package com.tv189.gplz.ott.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tv189.gplz.common.util.imageloader.ImageLoader;
import com.tv189.gplz.myinterface.AsyncTaskFinishNoticeListener;
import com.tv189.gplz.ott.adapter.StockDataInfoGridAdapter;
import com.tv189.gplz.ott.data.model.StockDataInfo;
import com.tv189.gplz.ott.data.service.DataService;
import com.tv189.gplz.ott.utils.CallBackListener;
import com.tv189.gplz.ott.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.aniu.app.dzlc.ott.R;

public class StockDataInfoDescActivity extends BaseActivity implements View.OnClickListener {

	public static String TAG = StockDataInfoDescActivity.class.getSimpleName();

	GridView stockdatainfo_grid;
	ImageView stockdatainfo_img;
	TextView stockdatainfo_content;
	TextView stockdatainfo_name;
	TextView stockdatainfo_code;
	TextView stockdatainfo_price;
	ImageView stockdatainfo_imgrange;
	TextView stockdatainfo_range;
	TextView stockdatainfo_date;
	Button mBtnQuit;

	/**
	 * Callback through which a task reports its own completion. Only a task started with "0" as
	 * its first parameter calls it.
	 */
	AsyncTaskFinishNoticeListener asyncTaskFinishNoticeListener;

	String mStockName;
	String mStockCode;
	ImageButton btn_home = null;
	TextView grid_title = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockdatainfodesc);
		stockdatainfo_name =(TextView) this.findViewById(R.id.stockdatainfo_name);
		stockdatainfo_code =(TextView) this.findViewById(R.id.stockdatainfo_code);
		stockdatainfo_price =(TextView) this.findViewById(R.id.stockdatainfo_price);
		stockdatainfo_imgrange =(ImageView) this.findViewById(R.id.stockdatainfo_imgrange);
		stockdatainfo_range =(TextView) this.findViewById(R.id.stockdatainfo_range);
		stockdatainfo_date =(TextView) this.findViewById(R.id.stockdatainfo_date);
		stockdatainfo_grid = (GridView)this.findViewById(R.id.stockdatainfo_grid);
		stockdatainfo_img = (ImageView) findViewById(R.id.stockdatainfo_img);
		stockdatainfo_content = (TextView) findViewById(R.id.stockdatainfo_content);
		grid_title = (TextView) findViewById(R.id.grid_title);
		mBtnQuit = (Button) this.findViewById(R.id.btn_quit);
		mBtnQuit.setOnClickListener(this);
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatService.onEvent(StockDataInfoDescActivity.this, "100212", "返回首页");
				StockDataInfoDescActivity.this.finish();
			}
		});
		
		Intent tmpintent = this.getIntent();
		if (tmpintent != null) {
			Bundle tmpbundle = tmpintent.getExtras();
			if (tmpbundle != null) {
				// Both extras are concatenated as given, so a missing one shows as the text null.
				grid_title.setText(tmpbundle.getString("stockName") + "("
						+ tmpbundle.getString("stockCode") + ")");
				mStockName = tmpbundle.getString("stockName");
				mStockCode = tmpbundle.getString("stockCode");
			}
		}
		
		stockdatainfo_name.setText(mStockName);
		stockdatainfo_code.setText(mStockCode);
		
		//查询指数数据
		new GetStockDataInfoAsyncTask().execute("0",stockCode2SinaStockCode(mStockCode));
		//异步数据读取完成
		asyncTaskFinishNoticeListener = new AsyncTaskFinishNoticeListener() {
			
			@Override
			public void AsyncTaskFinish(Object finishObj) {
				// The listener is assigned after the first task is started, and this is still in
				// time: onPostExecute runs on the main thread, which stays busy in onCreate until
				// onCreate returns. The second task is started with "1", so it does not call back
				// here and the chain stops after two steps.
				if(finishObj instanceof GetStockDataInfoAsyncTask){
					//获取主数据结束后，开始异步获取副数据
					new GetStockDataInfoDescAsyncTask().execute("1",mStockCode);
				}else if(finishObj instanceof GetStockDataInfoDescAsyncTask){
					
				}
			}
		};
		//gridview点击监听
		stockdatainfo_grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items in this adapter are the StockDataInfo objects built by
				// GetStockDataInfoDescAsyncTask.
				StockDataInfo info = (StockDataInfo) parent.getAdapter().getItem(position);
				stockdatainfo_img.setTag(info.getImgUrl());
				ImageLoader.getInstance(getApplicationContext())
						.loadImage(
								info.getImgUrl(),
								stockdatainfo_img,null);
				String content = info.getMemo();
				// The last grid item is handled differently. Its full content replaces the memo,
				// the image is hidden, and the text gets a scroll bar and focus so the remote can
				// scroll it. Any other item shows its memo under a visible image.
				if(position ==parent.getAdapter().getCount() -1){
					content =  info.getContent();
					stockdatainfo_img.setVisibility(View.GONE);
					stockdatainfo_content.setVerticalScrollBarEnabled(true);
					stockdatainfo_content.requestFocus();
					
				}else{
					stockdatainfo_img.setVisibility(View.VISIBLE);
					stockdatainfo_content.setVerticalScrollBarEnabled(false);
				}
				// Both memo and content are treated as HTML markup.
				stockdatainfo_content.setText(Html.fromHtml(content));
				}
			
		});
		
	}

	@Override
	public void onClick(View view) {
		// Only the quit button is routed here. DialogUtils is handed a callback whose execute
		// calls exit().
		if (view == mBtnQuit) {
			CallBackListener listener = new CallBackListener() {
				@Override
				public void execute() {
					exit();
				}
			};
			DialogUtils.showDialog(this, "退出提示", "你确认要退出点掌财经吗？", listener);
		}
	}

	/**
	 * Builds the query symbol from the first digit of the trimmed code. A code starting with 6, 9
	 * or 7 gets the prefix s_sh, one starting with 0, 2 or 3 gets s_sz, and any other start yields
	 * an empty string. For example, " 600000" becomes s_sh600000 and 000001 becomes s_sz000001.
	 */
	private String stockCode2SinaStockCode(String stockCode){
		String ret ="";
		if(stockCode.trim().startsWith("6")||stockCode.trim().startsWith("9")||stockCode.trim().startsWith("7")){
			ret = "s_sh"+stockCode.trim();
		}else if(stockCode.trim().startsWith("0")||stockCode.trim().startsWith("2")||stockCode.trim().startsWith("3")){
			ret = "s_sz"+stockCode.trim();
		}
		
		return ret;
	}
	
	/**
	 * Parses a response made of semicolon-separated statements and reads only those beginning with
	 * var. For each, the text after the first = loses its first and last characters and is split
	 * on commas into at least six fields: name, current price, change amount, change rate, volume
	 * and turnover. For example, var a="X,10.50,0.21,2.04,1200,12600" yields price 10.5 and rate
	 * 2.04. Too few fields or a non-numeric value throws, and the exception reaches the caller.
	 */
	private  List<StockInfoVo> sinaReturn2Object(String str){
		List<StockInfoVo> list = new ArrayList<StockInfoVo>();
		// Null or empty input gives an empty list rather than null.
		if(str == null||str.equals("")){
			return list;
		}else{
			String[] statements = str.split(";");
			for(int i=0;i<statements.length;i++){
				if(statements[i].startsWith("var")){
					String value = statements[i].split("=")[1];
					String fields[] = value.substring(1, value.length()-1).split(",");
					StockInfoVo vo = new StockInfoVo();
					vo.setIndexName(fields[0]);
					vo.setCurrentPrice(Float.parseFloat(fields[1]));
					vo.setChangePrice(Float.parseFloat(fields[2]));
					vo.setChangeRate(Float.parseFloat(fields[3]));
					vo.setVolume(Long.parseLong(fields[4]));
					vo.setTurnover(Long.parseLong(fields[5]));
					list.add(vo);
				}else{
					continue;
				}
			}
			return list;
		}
		
	}
	
	/**
	 * Runs the quote request off the main thread. params[0] is "0" when the completion listener
	 * should be called, and params[1] is the symbol from stockCode2SinaStockCode.
	 */
	private class GetStockDataInfoAsyncTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		boolean isNoticeTaskFinish;
		String strNoticeTaskFinish;
		String list;

		@Override
		protected String doInBackground(String... params) {
			strNoticeTaskFinish = params[0];
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			list = params[1];
			// A failed request is printed and returns the empty string, which onPostExecute logs
			// as no data.
			String ret = "";
			try {
				ret = DataService.getStockInfo(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog created in onPreExecute; the empty catch swallows any failure.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				if (result != null && !result.equals("")) {
					List<StockInfoVo> list = sinaReturn2Object(result);
					// Only the first parsed record is shown. A change rate above zero selects the
					// up arrow and red text; zero or below selects the down arrow and green, so a
					// rate of 0.0 appears in green.
					if(list !=null && list.size()>0){
						stockdatainfo_price.setText(String.valueOf(list.get(0).getCurrentPrice()));
						stockdatainfo_range.setText(String.valueOf(list.get(0).getChangeRate()) +"%");
						if(list.get(0).getChangeRate()>0){
							stockdatainfo_imgrange.setImageResource(R.drawable.range_up);
							stockdatainfo_price.setTextColor(getResources().getColor(R.color.red));
							stockdatainfo_range.setTextColor(getResources().getColor(R.color.red));
						}else{
							stockdatainfo_imgrange.setImageResource(R.drawable.range_down);
							stockdatainfo_price.setTextColor(getResources().getColor(R.color.green));
							stockdatainfo_range.setTextColor(getResources().getColor(R.color.green));
						}
					}
				} else {
					Log.i(TAG, "sina未查询到数据");

				}
			} catch (Exception ex) {
				Log.e(TAG,"数据异常" +ex.getMessage());
			}
			// This check sits after the try/catch, so the listener is called even after a parse
			// failure and the second task still starts.
			if (isNoticeTaskFinish) {
				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The field is still null when a task first runs, so this dismiss throws and the empty
			// catch absorbs it; then a new dialog is created and shown.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = new ProgressDialog(StockDataInfoDescActivity.this);
			progressDialog.setMessage("正在加载股票数据...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Loads the grid items as JSON. It queries with the plain stock code, not the converted
	 * symbol.
	 */
	private class GetStockDataInfoDescAsyncTask extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog progressDialog;
		boolean isNoticeTaskFinish;
		String strNoticeTaskFinish;
		String stockCode;

		@Override
		protected JSONObject doInBackground(String... params) {
			Log.i(TAG, "Get stockdata start:" + Calendar.getInstance().getTime());
			strNoticeTaskFinish = params[0];
			isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			stockCode = params[1];
			JSONObject tmprstjson = null;
			try {
				tmprstjson = DataService.getStockInfoDesc(stockCode);
				Log.i(TAG, "Get stockdata end:" + Calendar.getInstance().getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tmprstjson;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i(TAG, "Process stockdata start:" + Calendar.getInstance().getTime());
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			try {
				// A null result, which is what a failed request returns, skips all display; only
				// the dialog is closed.
				if (result != null) {
					// getString throws when code or msg is missing, which sends the whole update
					// to the catch below.
					Log.i(TAG, "code:" + result.getString("code"));
					Log.i(TAG, "msg:" + result.getString("msg"));
					if (!result.isNull("data")) {
						JSONArray datas = result.getJSONArray("data");
						JSONObject tmpdetail = null;
						StockDataInfo tmpitem = null;
						List<StockDataInfo> tmplist = new ArrayList<StockDataInfo>();
						// Every array element must carry each key read below. One missing key
						// throws, and the whole list is discarded before the adapter is set, so
						// the grid stays as it was.
						for (int i = 0; i < datas.length(); i++) {
							tmpitem =  new StockDataInfo();
							tmpdetail = datas.getJSONObject(i);
							tmpitem.setStockCode(tmpdetail
									.getString("stockCode"));
							tmpitem.setStockName(tmpdetail
									.getString("stockName"));
							tmpitem.setTitle(tmpdetail.getString("title"));
							tmpitem.setImgUrl(tmpdetail.getString("imgUrl"));						
							tmpitem.setContent(tmpdetail.getString("content"));
							tmpitem.setMemo(tmpdetail.getString("memo"));
							tmpitem.setPicLx(tmpdetail.getString("picLx"));
							tmpitem.setPics(tmpdetail.getString("pics"));
				
							
							tmplist.add(tmpitem);
						}

						
						StockDataInfoGridAdapter gridAdapter = new StockDataInfoGridAdapter(
								StockDataInfoDescActivity.this, tmplist,10);
						stockdatainfo_grid.setAdapter(gridAdapter);
						// An empty list leaves the image and text untouched; otherwise the first
						// item's image and memo are shown before any click.
						if(tmplist.size()>0){
							String imgurl = tmplist.get(0).getImgUrl();
							String content= tmplist.get(0).getMemo();
							stockdatainfo_img.setTag(imgurl);
							ImageLoader.getInstance(getApplicationContext())
									.loadImage(
											imgurl,
											stockdatainfo_img,null);
							stockdatainfo_content.setText(Html.fromHtml(content));
						}
						// Focus moves to the grid so the remote can step through items right away.
						stockdatainfo_grid.requestFocus();
					} else {
						Log.i(TAG, "没有数据");
						
					}
					
				}
			} catch (Exception ex) {
				Log.e(TAG,"数据异常" +ex.getMessage());
			}
			Log.i(TAG, "Process stockdata end:" + Calendar.getInstance().getTime());
			// The second task is started with "1", so this call is skipped and the listener is not
			// reached again.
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
			progressDialog = new ProgressDialog(StockDataInfoDescActivity.this);
			progressDialog.setMessage("正在加载数据...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Holds one parsed quote record filled by sinaReturn2Object; the display reads only
	 * currentPrice and changeRate.
	 */
	private class StockInfoVo{
		
		private String indexName;
		private float currentPrice;
		private float changePrice;
		private float changeRate;
		private long volume;
		private long turnover;
		public String getIndexName() {
			return indexName;
		}
		public void setIndexName(String indexName) {
			this.indexName = indexName;
		}
		public float getChangePrice() {
			return changePrice;
		}
		public void setChangePrice(float changePrice) {
			this.changePrice = changePrice;
		}
		public float getCurrentPrice() {
			return currentPrice;
		}
		public void setCurrentPrice(float currentPrice) {
			this.currentPrice = currentPrice;
		}
		public float getChangeRate() {
			return changeRate;
		}
		public void setChangeRate(float changeRate) {
			this.changeRate = changeRate;
		}
		public long getVolume() {
			return volume;
		}
		public void setVolume(long volume) {
			this.volume = volume;
		}
		public long getTurnover() {
			return turnover;
		}
		public void setTurnover(long turnover) {
			this.turnover = turnover;
		}
		
		
		
	}
}
