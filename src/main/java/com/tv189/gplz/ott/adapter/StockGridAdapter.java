/*
 * Splits a list of stock video entries into fixed-size pages for a grid view and shows only the
 * current page. The constructor derives pageCount from the list size. getCount and getItem turn a
 * position on the current page into an index in the whole list, pageIndex * pageSize + position.
 * nextPage and prevPage move pageIndex within bounds and call notifyDataSetChanged so the grid
 * rebuilds. getView casts each item to StockVideoInfo, so list elements must be of that type or
 * the cast fails.
 */
package com.tv189.gplz.ott.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tv189.gplz.common.util.imageloader.ImageLoader;
import com.tv189.gplz.ott.data.model.StockVideoInfo;

import java.util.List;
import java.util.Map;

import tv.aniu.app.dzlc.ott.R;

public class StockGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<? extends Map<String, ?>> mList;
	private int pageIndex;
	/**
	 * Fallback size, also used when the constructor is given zero or a negative size.
	 */
	private int pageSize = 6;
	private int pageCount = 0;
	public boolean hasqos = false;
	
	public StockGridAdapter(Context context, List<? extends Map<String, ?>> data, int pageSize){
		mContext = context;
		mList = data;
		this.pageSize = pageSize;
		if (this.pageSize <= 0){
			this.pageSize = 6;
		}
		
		//判断页数
		this.pageCount = data.size() / this.pageSize;
		if (data.size() % this.pageSize != 0) {
			this.pageCount++;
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

	/**
	 * pageCount is only derived in the constructor, so setting a new size here leaves pageCount
	 * unchanged.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	
	/**
	 * True only when a later page exists, e.g. with 3 pages only for index 0 or 1.
	 */
	public boolean canNextPage(){
		if (pageCount <= 0 || pageIndex >= pageCount - 1){
			return false;
		}else {
			return true;
		}
	}
	
	public boolean canPrevPage(){
		if (pageCount <= 0 || pageIndex <= 0){
			return false;
		}else {
			return true;
		}
	}
	
	public void refresh(){
		this.notifyDataSetChanged();
	}
	
	public void nextPage(){
		// The guard keeps pageIndex within 0 to pageCount - 1 when the adapter only pages through
		// these methods.
		if (!canNextPage()){
			return;
		}
		pageIndex++;
		this.notifyDataSetChanged();
	}
	
	public void prevPage(){
		if (!canPrevPage()){
			return;
		}
		pageIndex--;
		this.notifyDataSetChanged();
	}
	

	@Override
	public final int getCount() {
		// The last page holds the remainder, e.g. 13 items, 6 per page, index 2 gives 13 - 12 = 1
		// item; every other page holds pageSize; no pages gives 0.
		return pageCount <= 0 ? 0
				: (pageIndex == pageCount - 1 ? (mList.size() - (pageIndex)
						* pageSize) : pageSize);
	}

	@Override
	public final Object getItem(int position) {
		Object item = null;
		if (pageCount > 0) {
			// Page-relative to list index, e.g. page 1, position 2, size 6 gives 8.
			int tmpoffset = (pageIndex * pageSize + position);
			item = mList.get(tmpoffset);
		}
		return item;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (pageCount > 0) {
			int tmpposition = (pageIndex * pageSize + position);
		}
		
		// A recycled cell is reused, and a new one is inflated only when none is passed in.
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.stockgrid_item, null);
		}
		StockVideoInfo tmpitem = (StockVideoInfo) getItem(position);
		
		if (null != tmpitem) {
			TextView tmptv_title = (TextView) convertView
					.findViewById(R.id.griditem_title);
			if (tmpitem.getTitle() != null) {
				// Title and creation time are joined by three spaces; a null title blanks the
				// text, so the time is not shown on its own.
				tmptv_title.setText(tmpitem.getTitle() + "   "
						+ tmpitem.getCreatetime());
			} else {
				tmptv_title.setText("");
			}
			
			ImageView tmpimageview = (ImageView) convertView
					.findViewById(R.id.griditem_image);
			if (tmpitem.getPoster() != null) {
				tmpimageview.setTag(tmpitem.getPoster());
				
				ImageLoader.getInstance(mContext).loadImage(tmpitem.getPoster(), tmpimageview, null);
			}
		}
		
		return convertView;
	}

}
