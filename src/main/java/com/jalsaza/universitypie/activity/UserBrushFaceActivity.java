/*
 * Lets the user send a face photo and shows what the server returns. A click on the face button
 * starts CameraActivity. The image path it returns goes to the system crop action, and the cropped
 * bitmap comes back inside the result extras. That bitmap is saved to the cache as header.jpg and
 * uploaded with the logged-in user's id. On success, the returned tags replace those in the cached
 * user info, and the description, tags and image path go to UserBrushFaceResultActivity before
 * this screen finishes.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.MyInterface.UserBrushFaceResponsModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.BitmapUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.ImageUploader;
import com.jalsaza.universitypie.utils.RequestManager;

import java.io.File;
import java.util.ArrayList;

public class UserBrushFaceActivity extends BaseLoadActivity implements View.OnClickListener {

	/**
	 * Final fields with literal values are compile-time constants, so onActivityResult can use
	 * them as case labels.
	 */
	private final int requestCodeTakePhoto = 110;
	private final int requestCodePickImage = 120;
	private final int requestCodeCrop = 130;
	private final int requestCodeFaceCamera = 140;
	private Bitmap bitmap;
	private TextView brushFaceButton;
	/**
	 * Written by the pick-image branch and read by the take-photo branch of onActivityResult.
	 */
	private String imagePath;
	private UserInfoModelNew userInfo;


	@Override
	protected void initData() {
		// uploadFace reads user_id and myface_tags from this object, so it must be loaded before
		// any upload.
		userInfo = AppPrefs.getUserInfo();
	}
	@Override
	public void initView(Bundle savedInstanceState) {
		actionBars.setTitle("给自己贴条");
		TextView left_button = actionBars.getLeft_button();
		left_button.setText("返回");
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);

		brushFaceButton = (TextView) findViewById(R.id.tvBrushFace);
		brushFaceButton.setOnClickListener(this);


	}

	@Override
	public int setContentView() {
		return R.layout.activity_user_brushface;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			onBackPressed();
			break;
		
		default:
			// Any click other than the back button lands here, which in this layout means
			// tvBrushFace.
			startActivityForResult(new Intent(this, CameraActivity.class),
					this.requestCodeFaceCamera);
			// The camera is launched before storage is checked, so with no external storage this
			// screen finishes and the result has nowhere to return.
			if (!FileUtils2.isExternalStorageMounted()) {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		// A branch is chosen by requestCode alone, and resultCode is never read. A cancelled
		// result arrives with null data and returns early, and every early return also skips the
		// super call at the end.
		switch (requestCode) {
		case requestCodeTakePhoto:
			if (!TextUtils.isEmpty(imagePath)) {
				File f = new File(imagePath);//照的大图 
				if (f.exists()) {
					try {
						uri = Uri.fromFile(f);
						startCrop(uri);//裁剪
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				} else
					return;
			} else
				return;
			break;
		case requestCodePickImage:

			if (data != null) {
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaColumns.DATA };
					// Resolves the picked content Uri to a file path through the MediaStore DATA
					// column. A null cursor or an empty row throws, and the catch below absorbs
					// it.
					Cursor cursor = managedQuery(selectedImage, filePathColumn,
							null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
					cursor.moveToFirst();
					imagePath = cursor.getString(column_index);
					File f = new File(imagePath);
					if (f.exists()) {
						uri = Uri.fromFile(f);
						startCrop(uri);
					} else
						return;
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else
				return;
			break;
		case requestCodeCrop:
			if (data != null) {
				try {
					Bundle bundle = data.getExtras();//获取裁剪后的图像
					if (bundle != null) {
						// The cropped image arrives under the "data" extra because startCrop asked
						// for return-data.
						bitmap = (Bitmap) bundle.getParcelable("data");
						if (bitmap != null) {
							BitmapUtils.saveBitmap(bitmap, "header.jpg");
							// Saving and the path lookup both use the fixed name header.jpg, so
							// the uploaded file and the path handed on are the same.
							String tagPath = BitmapUtils.getCachedFilePath("header.jpg");
							uploadFace(new File(tagPath),tagPath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			break;
		case requestCodeFaceCamera:
			if (data != null) {
				try {
					String path = data.getStringExtra("imgPath");
					File f = new File(path);
					if (f.exists()) {
						uri = Uri.fromFile(f);
						startCrop(uri);
					} else
						return;
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else
				return;
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 拍照后裁剪
	 * 
	 * @param uri
	 *            原始图片
	 */
	public void startCrop(Uri uri) {

		// Asks the system crop activity for a 1:1 region scaled to 300x300 and returned inline as
		// a bitmap. Its result comes back through requestCodeCrop.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCodeCrop);// 启动裁剪程序

	}

	private void uploadFace(File selectImage, final String filePath) {
		// A missing file skips the upload with no message, and the loading state is never switched
		// on.
		if (selectImage.exists()) {
			setLoading(true);
			String url = UrlConstants.changeFaceTagUrl;
			ImageUploader.upload(userInfo.user_id,"1", selectImage, url, new StringResulCallback(){

				@Override
				public void onStringResul(String result, boolean flag) {
					setLoading(false);
					// flag false means the request itself failed, so result is not parsed.
					if (flag) {
						UserBrushFaceResponsModel model = RequestManager.getInstance().fromJson(result, UserBrushFaceResponsModel.class);
						if (model != null) {
							// Success needs both errcode "0" and state "1". A nonzero errcode
							// shows the server's errmsg instead.
							if ("0".equals(model.errcode)) {
								if ("1".equals(model.state)) {
									CommonUtils.showShortToast("刷脸图片上传成功！");
									// The tags are copied into an ArrayList because
									// putStringArrayListExtra needs one. If res or its tags are
									// null, the list goes out empty.
									ArrayList<String> tags = new ArrayList<String>();
									if (model.res!=null&&model.res.myface_tags!=null) {
										for (String name : model.res.myface_tags) {
											tags.add(name);
										}
										// The cached tag list is replaced only when it already
										// exists; a null list is left as it is.
										if (userInfo.myface_tags != null) {
											userInfo.myface_tags.clear();
											userInfo.myface_tags.addAll(model.res.myface_tags);
										}
									}
									Intent intent = new Intent(UserBrushFaceActivity.this,UserBrushFaceResultActivity.class);
									if (model.res!=null) {
										intent.putExtra("myface_desc", model.res.myface_desc);
									}
									intent.putStringArrayListExtra("myface_tags", tags);
									intent.putExtra("imgPath", filePath);
									startActivity(intent);
									finish();
								}else{
									// The failure toast is suppressed once the activity is
									// finishing.
									if (!isFinishing()) {
										CommonUtils.showShortToast("刷脸图片上传失败！");
									}
								}
							}else{
								CommonUtils.showShortToast(model.errmsg);
							}
						}
						else{
							CommonUtils.showShortToast(R.string.info_json_error);
						}
					}else{
						if (!isFinishing()) {
							CommonUtils.showShortToast("刷脸图片上传失败！");
						}
					}
				}
				
			});
		}
	}
}
