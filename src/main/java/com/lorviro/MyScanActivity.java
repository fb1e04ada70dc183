/*
 * Shows the recorded videos or saved snapshots listed by FileManageSys in a grid, and lets the
 * user open, multi-select, share or delete them. isLocalPhoto decides which set is shown, and the
 * tab cases in onScanClick rebuild the adapter for the other set, but only outside selection mode.
 * In selection mode (isChoose), each tap toggles a path in both selectFiles and the adapter's
 * picList, so the two lists must always change together. onResume rebuilds the adapter from disk
 * and copies selectFiles back into it so marks survive. Deleting asks for confirmation, then drops
 * the paths from the grid and from storage.
 */
package com.lorviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvevan.utils.lgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyScanActivity extends Activity implements  AdapterView.OnItemClickListener, View.OnClickListener {
	private View mBottomView; //底部view
	private ScanAdapter mLocalScanAdapter; //适配器
	private GridView grid;
	private ImageView scanback;
	private ImageView scanselect;
	private ImageView scandelete;
	private ImageView scanvideo;
	private ImageView scanphoto;
	private ImageView scanshared;
	private List<String> phone_files;
	private List<String> selectFiles; //保存选中的项目
	private String path = "";
	/**
	 * As initialised it is false, so onCreate opens on videos unless something sets it first; the
	 * tab cases in onScanClick flip it.
	 */
	public boolean isLocalPhoto = false; //本地标记, false 视频
	private boolean isChoose = false; //多选图片标志
	/**
	 * A single Intent is reused for every viewer launch; onItemClick resets its class and extras
	 * each time.
	 */
	private Intent intent = new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		scanback = (ImageView) findViewById(R.id.scanback);
		scanselect = (ImageView) findViewById(R.id.scanselect);
		scandelete = (ImageView) findViewById(R.id.scandelete);
		scanvideo = (ImageView) findViewById(R.id.scanvideo);
		scanphoto = (ImageView) findViewById(R.id.scanphoto);
		scanshared = (ImageView) findViewById(R.id.scanshared);
		grid = (GridView) findViewById(R.id.scan_gridview_video);
		mBottomView = findViewById(R.id.scanbottom);
		
		if(isLocalPhoto) {
			scanphoto.setImageResource(R.drawable.photoshow_sel);
			phone_files = FileManageSys.getPhone_Photos(FileManageSys.snapshot_path);
		}else {
			phone_files = FileManageSys.getPhone_Videos(FileManageSys.record_path);
			scanvideo.setImageResource(R.drawable.videoshow_sel);
		}
		selectFiles = new ArrayList<String>();
		//不空时
		if(phone_files != null) {
			// The adapter stores this same list object, so delFile on the adapter also shrinks
			// phone_files.
			mLocalScanAdapter = new ScanAdapter(this, phone_files);
			grid.setAdapter(mLocalScanAdapter);
		}
		//调整返回键
		int backH = (int) (MyApplication.height*(65.0f/MyApplication.h));
		scanback.getLayoutParams().height = backH;
		scanback.getLayoutParams().width = (int) (backH*1.2040816326530612);
		
		// onClick handles only scanselect and scandelete; scanback, scanvideo, scanphoto and
		// scanshared are matched in onScanClick.
		grid.setOnItemClickListener(this);
		scandelete.setOnClickListener(this);
		scanselect.setOnClickListener(this);	
		//显示
		if(phone_files.size() == 0) {
			if(isLocalPhoto) {
				Toast.makeText(this, "No Photo", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "No Video", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only refreshes once onCreate has built an adapter, and rereads the folder so files added
		// or removed elsewhere show up.
		if(mLocalScanAdapter != null) {
			if(isLocalPhoto) {
				scanphoto.setImageResource(R.drawable.photoshow_sel);
				phone_files = FileManageSys.getPhone_Photos(FileManageSys.snapshot_path);
			}else {
				phone_files = FileManageSys.getPhone_Videos(FileManageSys.record_path);
				scanvideo.setImageResource(R.drawable.videoshow_sel);
			}
			if(phone_files != null) {
				// The fresh adapter is given the marked paths, so it shows what selectFiles holds.
				mLocalScanAdapter = new ScanAdapter(this, phone_files);
				mLocalScanAdapter.picList.addAll(selectFiles);
				grid.setAdapter(mLocalScanAdapter);
			}
			mLocalScanAdapter.notifyDataSetChanged();
	
		}
	}

	//点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns null when the position is outside the file list.
		path = mLocalScanAdapter.getItem(position);
		if(isChoose) {
			//移除
			if(selectFiles.contains(path)) {
				selectFiles.remove(path);
				mLocalScanAdapter.addFile(path);
			}else {//加载
				mLocalScanAdapter.addFile(path);
				selectFiles.add(path);
			}
		}
		else {
			//判断是照片还是视频,非选择模式
			if(isLocalPhoto) {
				intent.setClass(this, ImagePagerActivity.class);
				// position is the tile index in the list currently shown, which matches the order
				// returned by FileManageSys.
				intent.putExtra("image_index", position);
				intent.putExtra("filename", path);
				intent.putExtra("modechose", false);
			}
			else {
				intent.setClass(this, ImagePagerVideo.class);
				Log.e("path", "path "+path);
				intent.putExtra(ImagePagerVideo.VIDEO_URL, path);
			}
			startActivity(intent);
		}
	}

	public void onScanClick(View v) {
		switch (v.getId()) {
		case R.id.scanback:
			finish();
			break;
		case R.id.scanvideo:
			// Tab switches are ignored while selecting, so selectFiles never mixes photos and
			// videos.
			if(!isChoose) {
				isLocalPhoto = false;
				phone_files = FileManageSys.getPhone_Videos(FileManageSys.record_path);
				scanvideo.setImageResource(R.drawable.videoshow_sel);
				if(phone_files != null) {
					// The new adapter starts with an empty picList, which matches selectFiles
					// because selection mode is off here.
					mLocalScanAdapter = new ScanAdapter(this, phone_files);
					grid.setAdapter(mLocalScanAdapter);
					mLocalScanAdapter.notifyDataSetChanged();
				}
				scanvideo.setImageResource(R.drawable.videoshow_sel);
				scanphoto.setImageResource(R.drawable.photoshow_nor);
			}
			break;
		case R.id.scanphoto:
			if(!isChoose) {
				isLocalPhoto = true;
				scanphoto.setImageResource(R.drawable.photoshow_sel);
				phone_files = FileManageSys.getPhone_Photos(FileManageSys.snapshot_path);
				if(phone_files != null) {
					mLocalScanAdapter = new ScanAdapter(this, phone_files);
					grid.setAdapter(mLocalScanAdapter);
					mLocalScanAdapter.notifyDataSetChanged();
				}
				scanvideo.setImageResource(R.drawable.videoshow_nor);
				scanphoto.setImageResource(R.drawable.photoshow_sel);	
			}
			break;
		case R.id.scanshared: //分享
			// Photos share every selected path; videos share only the first selected path.
			if(selectFiles != null && selectFiles.size()>0) {
				ArrayList<String> paths = new ArrayList<String>();
				if(isLocalPhoto) {
					for(int i = 0;i<selectFiles.size();i++) {
						paths.add(selectFiles.get(i));
					}
					lgUtil.ShareImages(this, paths, "图片");
				}
				else {
					lgUtil.ShareVideos(this, selectFiles.get(0), "图片");
				}
			}else {
				Toast.makeText(this, "No select file", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanselect: //多选
			if(mLocalScanAdapter != null) {
				// Selection mode can start only when the grid has at least one file.
				if(!isChoose) {
					if(mLocalScanAdapter.getCount() != 0) {
						isChoose = true;
						scanselect.setBackgroundResource(R.drawable.select_sel);
						mBottomView.setVisibility(View.VISIBLE);
					}
				}else {
					// Leaving selection mode clears the marks in the adapter and in selectFiles
					// together, so no path stays half-selected.
					isChoose = false;
					mBottomView.setVisibility(View.GONE);
					scanselect.setBackgroundResource(R.drawable.select_nor);
					scandelete.setBackgroundResource(R.drawable.delete_nor);
					if(mLocalScanAdapter.getCount() != 0) {
						mLocalScanAdapter.setCancelAllSelect();
						selectFiles.clear();
					}
				}
			}
			break;
		case R.id.scandelete:
			// With nothing selected only a toast appears and no dialog opens.
			if(selectFiles.size() == 0) {
				String text = null;
				if(isLocalPhoto) {
					text = "No select photos";
				}else text = "No select videos";
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}else {
				deleteFiles();
			}
			break;
		default:
			break;
		}
	}
	
	//删除所选文件
	private void deleteFiles() {
		String tips = "Tips";
		String deletetag = "delete";
		String canceltag = "cancel";
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(tips);
		builder.setPositiveButton(deletetag, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog can outlive the tap that opened it, so selection mode and the adapter
				// are checked again when the user confirms.
				if(isChoose && mLocalScanAdapter != null) {
					scandelete.setBackgroundResource(R.drawable.delete_nor);
					// Removes the paths from the grid list before the loop deletes the files,
					// while selectFiles still holds them.
					mLocalScanAdapter.delFile(selectFiles);
					for(int i =0;i<selectFiles.size();i++) {
						// A video's thumbnail is the same path with .mp4 swapped for .jpg, for
						// example clip.mp4 becomes clip.jpg, and it is deleted along with the
						// video.
						if(selectFiles.get(i).endsWith(".mp4")) {
							String thumbPath = selectFiles.get(i).replace(".mp4", ".jpg");
							File thumbFile = new File(thumbPath);
							if(thumbFile.exists()) {
								thumbFile.delete();	
							}
						}
						File file = new File(selectFiles.get(i));
						if(file.exists()) {
							file.delete();	
						}
					}
					// Resets the screen the same way as leaving selection mode through scanselect.
					selectFiles.clear();
					mBottomView.setVisibility(View.GONE);
					scanselect.setBackgroundResource(R.drawable.select_nor);
					scandelete.setBackgroundResource(R.drawable.delete_nor);
					isChoose = false;
				}
			}
		});
		// A null listener means Cancel only dismisses the dialog.
		builder.setNegativeButton(canceltag, null);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLocalScanAdapter != null) { //清除占用资源
			mLocalScanAdapter.clear();
			mLocalScanAdapter = null;
		}
	}
	

}
