/*
 * Pages a list of map entries into guest rows for a list or grid, each showing an avatar, name and
 * description. pageCount is size/pageSize rounded up, and pageIndex picks the slice that getCount,
 * getItem and getView expose. nextPage and prevPage change pageIndex only within range and notify
 * the view. Avatars are fetched through the shared ImageLoader instance.
 */
package com.tv189.gplz.ott.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tv189.gplz.common.util.imageloader.ImageLoader;
import com.tv189.gplz.ott.data.model.Honorguest;

import java.util.List;
import java.util.Map;

import tv.aniu.app.dzlc.ott.R;

/**
 * 荣誉嘉宾界面Adapter
 */
public class HonorGuestAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<? extends Map<String,?>> data;
	
	private int pageIndex;

	private int pageSize = 6;

	private int pageCount = 0;
	
	public boolean hasqos=false;

	public HonorGuestAdapter(Context context, List<? extends Map<String,?>> data, int pageSize){
		this.mContext = context;
		this.data = data;
		this.pageSize = pageSize;
		// A size of 0 or below becomes 6, so the division below never divides by zero.
		if(this.pageSize<=0){
			this.pageSize = 6;
		}
		// Example: 7 items at 6 per page give 1 full page plus 1 for the extra item, so 2 pages.
		this.pageCount = data.size() / this.pageSize;
		if(data.size() % this.pageSize != 0){
			this.pageCount ++;
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<? extends Map<String,?>> getData() {
		return data;
	}

	/**
	 * pageIndex is left unchanged when the list is replaced.
	 */
	public void setData(List<? extends Map<String,?>> data) {
		this.data = data;
		this.pageCount = data.size() / this.pageSize;
		if(data.size() % this.pageSize != 0){
			this.pageCount ++;
		}
	}

	/**
	 * Next is allowed only below the last index, pageCount-1; with empty data both checks are
	 * false.
	 */
	public boolean canNextPage(){
		return this.pageCount > 0 && this.pageIndex < this.pageCount-1;
	}

	public boolean canPrevPage(){
		return this.pageCount > 0 && this.pageIndex > 0;
	}

	public void refresh(){
		this.notifyDataSetChanged();
	}

	public void nextPage(){
		if(canNextPage()){
			this.pageIndex++;
			this.notifyDataSetChanged();
		}
	}

	public void prevPage(){
		if(canPrevPage()){
			this.pageIndex--;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		int count = 0;
		if(this.pageCount>0){
			if(this.pageIndex == this.pageCount-1){
				// With 7 items on page 1 this gives 7 - 6 = 1 row; earlier pages show pageSize
				// rows.
				count = this.data.size() - this.pageIndex * this.pageSize;
			}else{
				count = this.pageSize;
			}
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		Object o = null;
		if(this.pageCount>0){
			// position is page-relative and must stay below getCount, or the list lookup fails.
			int tmpoffset = this.pageIndex*this.pageSize+position;
				o = this.data.get(tmpoffset);
		}
		return o;
	}
	  
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemPosition = 0;
		if(this.pageCount>0){
			itemPosition = this.pageIndex*this.pageSize+position;
		}
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.index_honorguest_item,
					null);
		}
		
		Honorguest tmpitem = (Honorguest)getItem(position);
		if(tmpitem!=null){
			ImageView tmpimageview = (ImageView)convertView.findViewById(R.id.img_avatar);
			if(tmpitem.getAvatar()!=null){
				// The view is tagged with the URL it is asked to show before the load starts.
				tmpimageview.setTag(tmpitem.getAvatar());
				ImageLoader.getInstance(mContext).loadImage(tmpitem.getAvatar(),tmpimageview, null);
			}else{
				// A recycled row drops the earlier guest's avatar and any download still bound to it.
				tmpimageview.setTag(null);
				tmpimageview.setImageDrawable(null);
			}
			TextView tmptv_name = (TextView)convertView.findViewById(R.id.tv_name);
			// Name and description are always rewritten, so a reused row shows this guest's text.
			tmptv_name.setText(tmpitem.getName());
			TextView tmptv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
			tmptv_desc.setText(tmpitem.getDesc());
		}
		return convertView;
	}

}
