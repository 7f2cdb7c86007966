/*
 * Searches for a stock by the typed code and lets the user open its detail screen. The search
 * button sends the typed text to DataService.searchStock in a background task. A successful reply
 * fills the grid with the one stock it describes, and tapping that grid item opens the stock's
 * detail screen and closes this one. Enter in the text field only moves focus to the search
 * button. A quit button asks for confirmation before calling exit().
 */
package com.tv189.gplz.ott.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.tv189.gplz.myinterface.AsyncTaskFinishNoticeListener;
import com.tv189.gplz.ott.adapter.SearchGPResultAdapter;
import com.tv189.gplz.ott.data.model.StockDataInfo;
import com.tv189.gplz.ott.data.service.DataService;
import com.tv189.gplz.ott.data.service.GlobalData;
import com.tv189.gplz.ott.utils.CallBackListener;
import com.tv189.gplz.ott.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.aniu.app.dzlc.ott.R;

public class StockSearchActivity extends BaseActivity implements View.OnClickListener{

		public static String TAG = "StockSearchActivity";
		
		EditText mEtStockCode;
		ImageButton mImgBtnStockSearch;
		GridView mGridStockList;
		
		/**
		 * The tasks call this after handling their result, but only when their first argument is
		 * "0". The search button passes "1", so searches started here never call it.
		 */
		AsyncTaskFinishNoticeListener asyncTaskFinishNoticeListener;
		ImageButton btn_home = null;
		TextView grid_title = null;
		Button mBtnQuit;
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_stocksearch);
			mEtStockCode = (EditText)findViewById(R.id.et_stockcode);
			mImgBtnStockSearch = (ImageButton)findViewById(R.id.imgbtn_stocksearch);
			mGridStockList = (GridView)findViewById(R.id.stocklist_grid);
			mEtStockCode.setOnKeyListener(enterKeyListener);
			mEtStockCode.requestFocus();
			grid_title = (TextView)findViewById(R.id.grid_title);
			mBtnQuit = (Button)findViewById(R.id.btn_quit);
			mBtnQuit.setOnClickListener(this);

			Intent tmpintent = getIntent();
			if (tmpintent!=null)
			{
				Bundle tmpbundle = tmpintent.getExtras();
				if (tmpbundle!=null)
				{
					grid_title.setText (tmpbundle.getString("title"));
				}
			}
			
			btn_home =(ImageButton) findViewById(R.id.btn_home);
			btn_home.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Records a StatService event, then finishes, which returns to the screen that
					// started this one.
					StatService.onEvent(StockSearchActivity.this, "100212", "返回首页");
					StockSearchActivity.this.finish();
				}
			});
			
			asyncTaskFinishNoticeListener = new AsyncTaskFinishNoticeListener() {
				  @Override
				  public void AsyncTaskFinish(Object finishObj) {
		
				    if (finishObj instanceof SearchStockAsyncTask) {
				    	
				    }
				    else if (finishObj instanceof SearchStockAsyncTask) {
				    	
				    }
				  }
			};
			
			mImgBtnStockSearch.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					String searchtext = mEtStockCode.getText().toString();
					StatService.onEvent(StockSearchActivity.this, "100301", "点击搜索股票"+searchtext);
					// The arguments are, in order: the notify flag, the app token, the bind value
					// from GlobalData and the search text. doInBackground reads them by these
					// positions, and the bind value lands in phonenum.
					new SearchStockAsyncTask().execute("1", GlobalData.getInstance().getAppToken() , GlobalData.getInstance().getBind(), searchtext);
				}
			});
			
			mGridStockList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent, View view,int position, long id) 
				{
					StockDataInfo info = (StockDataInfo)parent.getAdapter().getItem(position);
					StatService.onEvent(StockSearchActivity.this, "100302", "点击查看股票"+info.getStockCode()+"|"+info.getStockName());
					Intent intent = new Intent();
					intent.setClass(StockSearchActivity.this, StockDataInfoDescActivity.class);
					intent.putExtra("stockCode", info.getStockCode());
					intent.putExtra("stockName", info.getStockName());
					startActivity(intent);
					
					// Because this screen finishes after starting the detail screen, Back from the
					// detail screen does not return to the search.
					StockSearchActivity.this.finish();
				}
			});
		}
		
		//回车键将焦点移到搜索按钮
		View.OnKeyListener enterKeyListener = new View.OnKeyListener(){
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Enter is consumed for both key-down and key-up, so the field never handles it
				// itself; in the code field it only moves focus to the search button. Other keys
				// return false and keep their default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (v == mEtStockCode){
						mImgBtnStockSearch.requestFocus();
					}
					ret = true;
				}
				return ret;
			}
		};
		
		//搜索股票数据异步方法类
		private class SearchStockAsyncTask extends AsyncTask<String, Void , JSONObject>
		{
			boolean isNoticeTaskFinish;
			String strNoticeTaskFinish;
			String token;
			String phonenum;
			String keyword;
			ProgressDialog progressDialog;
			
			//UI之后的任务处理
			@Override
			protected void onPostExecute(JSONObject result) {
				 // Any exception from the dismiss is ignored, so the result is still handled.
				 try {
					 progressDialog.dismiss();
				 } catch (Exception e) {
				
				 }
				
				 // A null result means the request failed or threw; it is dropped without a
				 // message and the grid keeps its old contents.
				 if(result != null){
					 try{ 
						List<StockDataInfo> tmplist;
						JSONObject tmpdetail;
						StockDataInfo tmpitem;
						
						// Success is the string code "00". Any other code shows the server's "msg"
						// in an error dialog and leaves the grid unchanged.
						if(result.getString("code").equals("00")){
							Log.i(TAG, "code:"+result.getString("code"));
							Log.i(TAG, "msg:"+result.getString("msg"));
							
							// "data" describes a single stock: "keyword" becomes the code and
							// "stockName" the name. The one-item list then replaces the grid's
							// previous adapter.
							if(!result.isNull("data"))
							{
								tmpdetail = result.getJSONObject("data");
								tmplist = new ArrayList<StockDataInfo>();
							
								tmpitem = new StockDataInfo();
								tmpitem.setStockCode(tmpdetail.getString("keyword"));
								tmpitem.setStockName(tmpdetail.getString("stockName"));
								
								tmplist.add(tmpitem);
								SearchGPResultAdapter gridAdapter = new SearchGPResultAdapter(StockSearchActivity.this, tmplist, 6);
								mGridStockList.setAdapter(gridAdapter);
							}
							else
							{
								Log.i(TAG, "没有数据");
							}
						}else{
							DialogUtils.showDialog(StockSearchActivity.this, "搜索股票错误提示", result.getString("msg"),false);
						}
					 }catch(Exception ex){
						// Missing keys or wrong value types end up here; they are only logged, and
						// the grid stays as it was.
						Log.e(TAG, "数据异常"+ex.getMessage());
					 }	
				    }
				if (isNoticeTaskFinish){
	  				asyncTaskFinishNoticeListener.AsyncTaskFinish(this);
	  			}
			}	
			
			//后台处理任务
			@Override
			protected JSONObject doInBackground(String... val) {
				JSONObject tmprstjson = null;
				try{
			       strNoticeTaskFinish = val[0];
			       isNoticeTaskFinish = strNoticeTaskFinish.equals("0");
			       token = val[1];
			       phonenum = val[2];
			       keyword = val[3];
			       
				   tmprstjson = DataService.searchStock(token, phonenum, keyword);
				}catch(Exception e){
					e.printStackTrace();
				}
				return tmprstjson;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				 // On a new task this field is still null, so the dismiss throws and is swallowed.
				 // A new dialog is then shown until onPostExecute dismisses it.
				 try {
					 progressDialog.dismiss();
				 } catch (Exception e) {
				
				 }
				 
				 progressDialog = new ProgressDialog(StockSearchActivity.this);
				 progressDialog.setMessage("正在搜索股票数据...");
				 progressDialog.show();
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}
		}

		@Override
		public void onClick(View view) {
			if (view==mBtnQuit)
			{
				//退出应用程序平台
				CallBackListener listener = new CallBackListener() 
				{	
					@Override
					public void execute() 
					{
						exit();
					}
				};
				// exit() from BaseActivity runs only if the user confirms in this dialog.
				DialogUtils.showDialog(StockSearchActivity.this, "退出提示", "你确认要退出点掌财经吗？", listener);
			}
		}
}
