/*
 * Shows a photo grid for picking up to a set number of images, either from one folder or from the
 * newest images on the device, with a camera cell always at index 0. photoList is the single list
 * behind PhotoGridAdapter, so loaders change it in place and then notify the adapter. Picks go
 * into SelectionStore, whose selected plus cached counts drive both the limit check and the count
 * text. Tapping a photo or the preview button opens ImagePreviewActivity with request 99, and each
 * return refreshes the grid and count. A camera shot is added to the media store and inserted just
 * after the camera cell.
 */
package com.jalsaza.universitypie.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.SelectionStore;
import com.jalsaza.universitypie.widget.NetImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallActivity extends BaseLoadActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Passed to the adapter as the same instance, so it is only cleared and refilled, never
	 * replaced. When filled by the loaders below, index 0 holds the "0" camera placeholder and
	 * real paths start at index 1.
	 */
	private ArrayList<String> photoList;
	private GridView photoGrid;
	private PhotoGridAdapter adapter;
	/**
	 * Upper limit on selected plus cached images, from the "nums" extra, defaulting to 5.
	 */
	private int maxNum;
	private TextView completeView;
	private String folderPath;

	/**
	 * Set just before the camera starts and read when its result comes back; it is kept across
	 * recreation through the saved instance state.
	 */
	private String cameraImagePath;
	private final int cameraRequestCode = 98;

	@Override
	protected void initData() {
		setImmersive(true);
		maxNum = getIntent().getIntExtra("nums", 5);
	}

	@Override
	protected int setContentView() {
		return R.layout.photo_wall;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		photoGrid = (GridView) findViewById(R.id.photo_wall_grid);
		actionBars.setLeftBack(this);
		findViewById(R.id.tvPreView).setOnClickListener(this);
		completeView = (TextView) findViewById(R.id.tv_complete);
		completeView.setOnClickListener(this);
		TextView rightText = actionBars.getRightButton();
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		loadPhotos();
	}

	/**
	 * Picks the source from the "code" extra: 100 lists the "folderPath" folder, and any other
	 * value loads up to 100 recent entries. It then refreshes the count text, creates the adapter
	 * on the first call or notifies it later, and scrolls to the top when the list is not empty.
	 */
	private void loadPhotos() {
		if (photoList == null)
			photoList = new ArrayList<String>();

		int code = getIntent().getIntExtra("code", -1);

		if (code == 100) {
			String path = getIntent().getStringExtra("folderPath");
			// The folder is reloaded only when the path changes, so a repeated loadPhotos with the
			// same folder keeps the current list.
			if (path != null && !path.equals(folderPath)) {
				folderPath = path;
				loadFolder(code, folderPath);
			}
		} else {
			actionBars.setTitle("最近照片");
			photoList.clear();
			photoList.addAll(queryLatestImages(100));
		}

		updateCompleteText();
		if (adapter == null) {
			adapter = new PhotoGridAdapter(this, photoList);
			photoGrid.setAdapter(adapter);
			photoGrid.setOnItemClickListener(this);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (photoList.size() > 0) {
			photoGrid.smoothScrollToPosition(0);
		}
	}

	private void loadFolder(int code, String folderPath) {
		photoList.clear();
		if (code == 100) {
			String folderName = folderPath.substring(
					folderPath.lastIndexOf(File.separator) + 1, folderPath.length());
			actionBars.setTitle(folderName);
			// 第一项占位给照相机
			photoList.add("0");
			photoList.addAll(listFolderImages(folderPath));
		} else if (code == 200) {
			actionBars.setTitle("最近照片");
			photoList.addAll(queryLatestImages(100));
		}
	}

	/**
	 * Returns full paths of the image files in the folder, walked from the end of File.list() to
	 * its start, so they come out in reverse of that listing order. A missing or empty folder
	 * gives an empty list.
	 */
	private ArrayList<String> listFolderImages(String folderPath) {
		File folder = new File(folderPath);
		String[] items = folder.list();
		if (items == null || items.length == 0)
			return new ArrayList<String>();

		ArrayList<String> list = new ArrayList<String>();
		for (int i = items.length - 1; i >= 0; i--) {
			if (FileUtils2.isImageFile(items[i])) {
				list.add(folderPath + File.separator + items[i]);
			}
		}
		return list;
	}

	/**
	 * Example: 2 selected and 1 cached with maxNum 5 gives "完成" on one line and "(3/5)" on the
	 * next.
	 */
	private void updateCompleteText() {
		int selectedNum = SelectionStore.getSelectedCount()
				+ SelectionStore.getCachedCount();
		String countText = "(" + selectedNum + "/" + maxNum + ")";
		completeView.setText("完成\n" + countText);
	}

	/**
	 * Rows are sorted by DATE_TAKEN ascending and read from the last row backwards, so the newest
	 * images come first. If the query gives no rows, the list still holds the camera placeholder.
	 */
	private ArrayList<String> queryLatestImages(int maxCount) {
		ArrayList<String> list = null;

		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cr = getContentResolver().query(imageUri, null, null, null,
				MediaStore.Images.Media.DATE_TAKEN);
		if (cr != null && cr.moveToLast() && cr.getCount() >= 1) {
			list = new ArrayList<String>();
			// 第一项占位给照相机
			list.add("0");

			// The size check counts the placeholder, so maxCount 100 yields the placeholder plus
			// at most 99 paths. The loop stops once the size reaches 100, or earlier when the rows
			// run out.
			do {
				list.add(cr.getString(cr.getColumnIndex(MediaStore.Images.Media.DATA)));
			} while (cr.moveToPrevious() && list.size() < maxCount);

			cr.close();
		}
		if (list == null) {
			list = new ArrayList<String>();
			// 第一项占位给照相机
			list.add("0");
		}
		return list;
	}

	private boolean isFirstLaunch = true;

	/**
	 * REORDER_TO_FRONT brings an existing album screen forward instead of stacking a new one. The
	 * latest_* extras are attached only on the first call. This screen then closes itself through
	 * onBackPressed.
	 */
	private void openAlbum() {
		Intent intent = new Intent(PhotoWallActivity.this, PhotoAlbumActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// 针对最近照片展示。
		if (isFirstLaunch) {
			if (null != photoList && photoList.size() > 0) {
				intent.putExtra("latest_count", photoList.size());
				intent.putExtra("latest_first_img", photoList.get(0));
			}
			isFirstLaunch = false;
		}
		startActivity(intent);
		this.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				openAlbum();
				break;
			case R.id.tvPreView:
				ArrayList<String> preViewList = new ArrayList<String>();
				if (!AppUtils.isEmpty(SelectionStore.getSelected()))
					preViewList.addAll(SelectionStore.getSelected());
				if (!AppUtils.isEmpty(SelectionStore.getCached()))
					preViewList.addAll(SelectionStore.getCached());
				if (preViewList.size() == 0) {
					CommonUtils.showShortToast("请选择预览图片！");
					return;
				}
				Intent intent = new Intent(PhotoWallActivity.this, ImagePreviewActivity.class);
				intent.putStringArrayListExtra("preViewList", preViewList);
				intent.putExtra("maxNum", maxNum);
				startActivityForResult(intent, 99);
				break;
			// Both the action bar's right button and tv_complete land here. The result is set to
			// OK, "finishAlbum" is posted on the EventBus, and this screen finishes.
			default:
				setResult(RESULT_OK);
				EventBus.getDefault().post("finishAlbum");
				PhotoWallActivity.this.finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the camera cell, so it launches capture to a new timestamp-named .jpg in
		// the temp path instead of previewing.
		if (position == 0) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File cameraFile = new File(FileUtils2.getTempPath(), System.currentTimeMillis() + ".jpg");
			cameraImagePath = cameraFile.getPath();
			Uri outputUri = Uri.fromFile(cameraFile);
			cameraIntent.putExtra("orientation", 0);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			// If no app can handle the capture intent, the exception is caught and a toast is
			// shown.
			try {
				startActivityForResult(cameraIntent, cameraRequestCode);
			} catch (Exception e) {
				CommonUtils.showShortToast("抱歉，无法找到手机摄像头");
			}
		} else {
			// Any other cell previews just that one path, with the same request code 99 as the
			// preview button.
			Intent intent = new Intent(PhotoWallActivity.this, ImagePreviewActivity.class);
			ArrayList<String> preViewList = new ArrayList<String>();
			preViewList.add(photoList.get(position));
			intent.putStringArrayListExtra("preViewList", preViewList);
			intent.putExtra("maxNum", maxNum);
			startActivityForResult(intent, 99);
		}
	}

	class PhotoGridAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private ArrayList<String> photoPaths = null;

		PhotoGridAdapter(Context context, ArrayList<String> photoPaths) {
			this.context = context;
			this.photoPaths = photoPaths;
		}

		@Override
		public int getCount() {
			return photoPaths.size();
		}

		public String getPhotoPath(int position) {
			return photoPaths.get(position);

		}

		@Override
		public Object getItem(int position) {
			return getPhotoPath(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are recycled through ViewHolder, so every branch below sets the checkbox
		 * visibility again. Without that, a cell reused from the camera slot would keep its hidden
		 * checkbox.
		 */
		@Override
		public View getView(int position, View view, ViewGroup group) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.photo_wall_item,
						null);
				holder = new ViewHolder();
				holder.photoImage = (NetImageView) view
						.findViewById(R.id.photo_wall_item_photo);
				holder.checkBox = (ImageView) view
						.findViewById(R.id.photo_wall_item_cb);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (position == 0) { // 第一个是照相机
				holder.checkBox.setVisibility(View.GONE);
				Glide.with(context).load(R.drawable.ic_baozhao_camera).into(holder.photoImage);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				String photo = getPhotoPath(position);
				holder.checkBox.setTag(R.id.tag_first, position);
				holder.checkBox.setTag(R.id.tag_second, holder.photoImage);
				// Selection is read from SelectionStore on each bind rather than kept in the view,
				// so recycled cells never carry a stale check.
				holder.checkBox.setSelected(SelectionStore.isSelected(getPhotoPath(position)));
				holder.checkBox.setOnClickListener(this);
				holder.photoImage.setDefaultImageResId(R.drawable.empty_photo);
				holder.photoImage.setUrl(photo);
			}
			return view;
		}

		private class ViewHolder {
			NetImageView photoImage;
			ImageView checkBox;
		}

		/**
		 * The checkbox's tag_first holds its position, set in getView. Unchecking is always
		 * allowed, while checking is refused once the combined count reaches maxNum. Example:
		 * maxNum 5 with 3 cached and 2 selected shows the limit toast.
		 */
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.tag_first);
			if (!v.isSelected()) {
				if (SelectionStore.getCachedCount() + SelectionStore.getSelectedCount() < maxNum) {
					SelectionStore.addSelected(getPhotoPath(position));
					v.setSelected(true);
				} else {
					CommonUtils.showShortToast("最多只能选择" + maxNum + "张！");
				}
			} else {
				v.setSelected(false);
				SelectionStore.removeSelected(getPhotoPath(position));
			}

			updateCompleteText();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not read here; the shot counts only if the output file exists.
		if (requestCode == cameraRequestCode) {
			File file = new File(cameraImagePath);
			if (file.exists()) {
				// Below API 19 the file is announced with a media-scan broadcast. From 19 on it is
				// inserted directly into MediaStore with its path and JPEG type.
				if (Build.VERSION.SDK_INT < 19) {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(new File(cameraImagePath))));
				} else {
					ContentValues values = new ContentValues(2);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					values.put(MediaStore.Images.Media.DATA, cameraImagePath);
					getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
				}
				// Index 1 places the new shot right after the camera cell at index 0.
				photoList.add(1, cameraImagePath);
				adapter.notifyDataSetChanged();
			}
		} else {
			// Any other result, such as a return from preview, may have changed the selection, so
			// the checks and count are refreshed.
			if (adapter != null)
				adapter.notifyDataSetChanged();
			updateCompleteText();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImagePath", cameraImagePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraImagePath = savedInstanceState.getString("cameraImagePath");
	}
}
