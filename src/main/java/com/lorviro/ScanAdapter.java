/*
 * Backs the grid with a list of file paths and a second list, picList, of the paths drawn as
 * selected. getView loads each path's image with Glide into a recycled tile, shows the video flag
 * for names ending in .mp4, and shows the check icon when picList holds the path. addFile toggles
 * one path, setAllSelect and setCancelAllSelect change every mark, and delFile drops paths from
 * the file list; each of these calls notifyDataSetChanged so the grid redraws.
 */
package com.lorviro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Instantiatable")
public class ScanAdapter extends BaseAdapter{
	
	/**
	 * Read once when the adapter is built; a later change to MyApplication.height does not resize
	 * tiles.
	 */
	private int screenHeight = MyApplication.height;
	public List<String> picList = new ArrayList<String>(); //选中列表
	private List<String> filePath = new ArrayList<String>();// 文件列表
	private Context mContext;
	
	public ScanAdapter(Context mContext, List<String> path) {
		// The caller's list is kept as is, so changes made here are seen by the caller and the
		// other way round.
		this.filePath = path;
		this.mContext = mContext;
	}
	
	public void setAllSelect() {
		picList.addAll(filePath);
		notifyDataSetChanged();
	}
	
	//添加或移除
	public void addFile(String path) {
		if(picList.contains(path)) {
			picList.remove(path);
		}else {
			picList.add(path);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {//对于没有数据
		return filePath == null ? 0 : filePath.size();
	}

	@Override
	public String getItem(int position) {
		if(filePath != null) {
			if(position >= 0 && position < filePath.size()) {
				return filePath.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	//删除
	public void delFile(List<String> paths) {
		// For each path it removes the first equal entry and ignores paths not in the list.
		for(int i = 0;i<paths.size();i++) {
			if(filePath.contains(paths.get(i))) {
				filePath.remove(paths.get(i));
			}
		}
		notifyDataSetChanged();
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanHolder holder = null;
		if(convertView == null) {
			holder = new ScanHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imagelayout, null);
			holder.bgImage = (ImageView) convertView.findViewById(R.id.snapshot_image);
			holder.selecticon = (ImageView) convertView.findViewById(R.id.check_image);
			holder.videoFlagimage = (ImageView) convertView.findViewById(R.id.flag_image);
			// Each tile is half of 65% of the screen height minus a small gap. For example, with a
			// height of 1920: (1248 - 38.4) / 2 = 604.8, stored as 604.
			holder.bgImage.getLayoutParams().height = (int) ((screenHeight*0.65 - (screenHeight*0.6/30))/2);
			convertView.setTag(holder);
		}else {
			holder = (ScanHolder) convertView.getTag();
		}
		String path = filePath.get(position);
		Log.e("123456", "getView: " + path);
		// The image is loaded on every bind, not only on inflate, because a recycled tile still
		// holds the previous path's image.
		Glide.with(mContext).load(path).into(holder.bgImage);
		if(path.endsWith(".mp4")) {
			holder.videoFlagimage.setVisibility(View.VISIBLE);
		}
		else{
			holder.videoFlagimage.setVisibility(View.GONE);
		}
		// Visibility is set in both branches because a recycled tile may still show the mark from
		// an earlier path.
		if(picList.contains(path)) {
			holder.selecticon.setVisibility(View.VISIBLE);
		}else {
			holder.selecticon.setVisibility(View.GONE);
		}
		return convertView;
	}
		
	public static class ScanHolder {
		public ImageView bgImage;
		public ImageView selecticon;
		public ImageView videoFlagimage;
	}

	public void setCancelAllSelect() {
		picList.clear();
		notifyDataSetChanged();
	}
	public void clear() {
		// Empties the marks without notifying the grid; onDestroy calls it while tearing the
		// screen down.
		picList.clear();
	}

}
