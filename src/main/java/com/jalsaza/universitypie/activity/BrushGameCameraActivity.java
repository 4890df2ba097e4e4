/*
 * Shows a live camera preview through a transparent circle cut into a full-screen background, with
 * a rotating wheel over it. Holding the button for a long press switches to a scan-line animation.
 * Releasing after more than three seconds without a large upward swipe takes a photo. PictureSaver
 * rotates the photo, crops a square matching the circle, mirrors it and saves it. It then uploads
 * the file and requests a result whose URL opens BrowserActivity. circleSize and sourceHeight are
 * set while building the background in findViews, and the scan line and the photo crop depend on
 * them, so the view setup must run first. The camera is opened in onResume and released in
 * onPause, surfaceDestroyed and onDestroy.
 */
package com.jalsaza.universitypie.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.MyInterface.StringIntResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.UserGameFaceResponseModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 刷脸游戏拍照界面
 * 
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BrushGameCameraActivity extends BaseLoadActivity implements Callback, OnClickListener {

	private TextView backView;
	private SurfaceView surfaceView;
	private Camera camera;
	private ImageView zhuanpanImage, personImage, cameraBgImage;
	private View scanLine;
	private Button brushButton;
	Bundle savedBundle = null;
	private SurfaceHolder surfaceHolder;
	private TextView noticeText;
	/**
	 * circleSize is the circle's diameter in screen pixels; sourceHeight is the background
	 * bitmap's height, used to scale screen positions into photo pixels.
	 */
	private float touchStartY, circleSize, sourceHeight;
	/**
	 * Time of the last ACTION_DOWN on the button, compared on ACTION_UP against a 3000 ms
	 * threshold.
	 */
	private long pressStartTime;
	private boolean isRequesting;// 是否在请求数据
	/**
	 * Cleared by the first long press and not set back in this class, so after that a release no
	 * longer restores the wheel.
	 */
	private boolean shouldShowWheel;
	/**
	 * Front camera id if one exists, else back camera id, else -1.
	 */
	private int cameraId;
	/**
	 * Path of the last saved crop, forwarded to BrowserActivity as the share image.
	 */
	private String sharePath;// 目标路径
	private RelativeLayout wheelLayer;

	public BrushGameCameraActivity() {
		super();
		touchStartY = 0f;
		pressStartTime = 0;
		isRequesting = false;
		shouldShowWheel = true;
		cameraId = 0;
		sharePath = "";
	}

	@Override
	protected void initData() {
		setImmersive(false);
		setShowHeadView(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// findViews must run before setupSurfaceHolder, which reads surfaceView. It also runs
		// loadBackground, which sets circleSize and sourceHeight for later use.
		chooseCameraId();
		findViews();
		initListeners();
		setupSurfaceHolder();
		startWheelAnimation();
	}

	@Override
	public int setContentView() {
		return R.layout.activity_camera_game_brush;
	}

	/**
	 * Called again from the long press and onResume, because releaseCamera nulls the holder field.
	 * The fixed 800x480 size is the surface size that surfaceChanged receives and applies as
	 * preview and picture size.
	 */
	private void setupSurfaceHolder() {
		this.surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceHolder.setFixedSize(800, 480);
		this.surfaceHolder.setKeepScreenOn(true);
		this.surfaceHolder.addCallback(this);
	}

	/**
	 * If no camera faces either way, cameraId stays -1 and openCamera's catch leaves camera null.
	 */
	private void chooseCameraId() {
		cameraId = findFrontCameraId();
		if (cameraId == -1) {
			cameraId = findBackCameraId();
		}
	}

	private void initListeners() {
		brushButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Runs only after the touch listener returns false on ACTION_DOWN, so the button's
				// own long-press detection still fires.
				shouldShowWheel = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setupSurfaceHolder();
						if (camera != null) {
							try {
								camera.reconnect();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						personImage.setVisibility(View.GONE);
						zhuanpanImage.clearAnimation();
						// A tag of false marks the wheel as stopped; the release handler checks it
						// before restarting the rotation.
						zhuanpanImage.setTag(false);
						zhuanpanImage.setVisibility(View.GONE);
						startScanLineAnimation();
						scanLine.setVisibility(View.VISIBLE);
						noticeText.setText(getResources().getString(R.string.game_face_press_text));
						brushButton.setBackgroundResource(R.drawable.icon_game_zhuanpan_button_pressed);
					}
				});
				return false;
			}
		});
		brushButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only DOWN and UP matter; MOVE is ignored, so the swipe distance is measured from
				// the raw Y at press and release only.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressStartTime = System.currentTimeMillis();
					touchStartY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					float touchEndY = event.getRawY();
					// Example: held 3500 ms from raw Y 900. Releasing at 650 gives -250, below
					// -200, so the swipe cancels and no photo is taken. Releasing at 800 gives
					// -100, so a photo is taken. Any hold of 3000 ms or less only shows a toast.
					if ((System.currentTimeMillis() - pressStartTime) > 3000) {
						if (!((touchEndY - touchStartY) < -200)) {// 拍照
							if (camera != null) {
								camera.takePicture(null, null, new PictureSaver());
							}
						}
					} else {
						CommonUtils.showShortToast("按下时间长点试试");
					}

					// The UI reset runs on every release, whether or not a photo was taken.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							if (shouldShowWheel) {
								zhuanpanImage.setVisibility(View.VISIBLE);
								personImage.setVisibility(View.VISIBLE);
								// The tag is set to true in startWheelAnimation during initView,
								// so the cast never sees null here.
								if (!(Boolean) zhuanpanImage.getTag()) {
									startWheelAnimation();
								}
							}
							scanLine.clearAnimation();
							scanLine.setVisibility(View.GONE);
							noticeText.setText(getResources().getString(R.string.game_face_default_text));
							brushButton.setBackgroundResource(R.drawable.icon_game_zhuanpan_button);
						}
					});
					break;
				}
				return false;
			}
		});
		backView.setOnClickListener(this);
	}

	private void findViews() {
		backView = (TextView) findViewById(R.id.tvBack);
		noticeText = (TextView) findViewById(R.id.tvNotice);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		zhuanpanImage = (ImageView) findViewById(R.id.ivZhuanpan);
		personImage = (ImageView) findViewById(R.id.ivZhuanRen);
		cameraBgImage = (ImageView) findViewById(R.id.ivBgCamera);
		scanLine = findViewById(R.id.vScanLine);
		brushButton = (Button) findViewById(R.id.brushface);
		wheelLayer = (RelativeLayout) findViewById(R.id.rlZhuanpanLayer);
		loadBackground();
	}

	/**
	 * If cropping yields a null or empty bitmap, the uncropped drawable is used. createCircleMask
	 * then cuts the hole the preview shows through.
	 */
	private void loadBackground() {
		Bitmap bitmapSun = BitmapFactory.decodeResource(CommonUtils.getResources2(), R.drawable.bg_slidingmunue);
		Bitmap cropped = cropToScreen(bitmapSun);
		if (cropped != null && cropped.getWidth() != 0 && cropped.getHeight() != 0) {
			bitmapSun = cropped;
		}
		int radius = 100;
		bitmapSun = createCircleMask(bitmapSun, radius);
		cameraBgImage.setImageBitmap(bitmapSun);
	}

	/**
	 * First paints an opaque circle centred horizontally, with its top at the margin dimension and
	 * diameter circleSize. The source is then drawn with SRC_OUT, so it stays only outside the
	 * circle and the circle becomes transparent. Example: margin 100, circleSize 400 gives a
	 * centre at y 300, radius 200, and a hole from y 100 to 500. ARGB_4444 keeps the alpha channel
	 * the hole needs.
	 */
	public Bitmap createCircleMask(Bitmap bitmap, float radius) {
		float dimenMarginTop = getResources().getDimension(R.dimen.game_face_zhuanpan_margintop_value);
		circleSize = getResources().getDimension(R.dimen.img_center_height) - 5;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(AppUtils.getScreenWidth() / 2, (int) (dimenMarginTop + circleSize / 2), circleSize / 2,
				paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		sourceHeight = bitmap.getHeight();
		return output;
	}

	/**
	 * Takes the top-left region of the screen's width and usable height, with the status bar
	 * subtracted unless immersive. Bitmap.createBitmap throws rather than returning null if the
	 * drawable is smaller than that region.
	 */
	private Bitmap cropToScreen(Bitmap source) {
		if (source == null)
			return null;
		int height = AppUtils.getScreenHeight();
		if (!immersive) {
			height = height - AppUtils.getStatusBarHeight();
		}
		return Bitmap.createBitmap(source, 0, 0, AppUtils.getScreenWidth(), height);
	}

	private void startWheelAnimation() {

		Animation rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.zhuanpanrotation);
		LinearInterpolator lin = new LinearInterpolator();
		rotationAnimation.setInterpolator(lin);
		zhuanpanImage.startAnimation(rotationAnimation);
		zhuanpanImage.setTag(true);
	}

	/**
	 * Moves the line from 10 px above the circle's top to twice the margin plus the diameter,
	 * repeating every 3 s. Example: margin 100, circleSize 400 runs from y 90 to y 600. circleSize
	 * must already be set by loadBackground.
	 */
	private void startScanLineAnimation() {
		float dimenMarginTop = getResources().getDimension(R.dimen.game_face_zhuanpan_margintop_value);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, dimenMarginTop - 10, Animation.ABSOLUTE,
				dimenMarginTop * 2 + circleSize);
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setDuration(3000L);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		scanLine.startAnimation(translateAnimation);
	}

	/**
	 * bitmap水平镜面翻转
	 * 
	 * @param bmp
	 *            要翻转的图片
	 * @return 水平翻转后的bmp
	 */
	public Bitmap mirrorBitmap(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Matrix matrix = new Matrix();
		// Scaling x by -1 flips around the left edge; createBitmap with the matrix places the
		// result back at positive coordinates.
		matrix.postScale(-1.0f, 1.0f);
		Bitmap target = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		return target;
	}

	/**
	 * @param path
	 *            图像路径
	 */
	public void checkFace(String path) {
		// Upload type 0. Only a successful upload leads to the result request, and that request
		// uses the path handed back to the callback. On failure nothing further happens.
		OssManager.getInstance().uploadFileAsync(path, 0, new StringIntResulCallback() {

			@Override
			public void onStringResul(final String path, int type, boolean success) {
				if (success) {
					requestFaceResult(true, path);
				}
			}
		});
	}

	private void requestFaceResult(boolean isBack, String path) {
		// isRequesting is checked here; with no network the request is skipped without any
		// message.
		if (isRequesting) {
			return;
		}
		final String requestUrl = String.format(UrlConstants.shualianImageUrl, path);
		if (AppUtils.isNetworkConnected()) {
			RequestManager.getInstance().get(requestUrl, new ResponseCallback2() {

				@Override
				public void onSuccess(String result) {
					// Parsing happens in stages. A response that fails to parse as
					// UserGameFaceResponseModel is retried as StringResponseModel so that its res
					// text can be toasted. If that also fails, or res is empty, a JSON error toast
					// is shown.
					Gson gson = new GsonBuilder().create();
					UserGameFaceResponseModel userGameBrushResultModel = null;
					try {
						userGameBrushResultModel = gson.fromJson(result, UserGameFaceResponseModel.class);
						if (userGameBrushResultModel == null) {
							return;
						}
					} catch (Exception e) {
						try {
							StringResponseModel stringResponseModel = gson.fromJson(result, StringResponseModel.class);
							if (stringResponseModel == null) {
								return;
							}
							if (!TextUtils.isEmpty(stringResponseModel.res)) {
								CommonUtils.showShortToast(stringResponseModel.res);
								return;
							}
						} catch (Exception e2) {
						}

						CommonUtils.showShortToast(R.string.info_json_error);
						return;
					}
					String errcode = userGameBrushResultModel.errcode;
					// A non-"0" errcode and a state of "0" both end with errmsg as a toast. Any
					// other state is treated as a result that carries a URL.
					if (!"0".equals(errcode)) {
						CommonUtils.showShortToast(userGameBrushResultModel.errmsg);
						return;
					}
					String state = userGameBrushResultModel.state;
					if ("0".equals(state)) {
						CommonUtils.showShortToast(userGameBrushResultModel.errmsg);
					} else {
						try {
							String url = userGameBrushResultModel.res.url;
							if (!TextUtils.isEmpty(url)) {
								// BrowserActivity receives the result URL, the saved crop's path
								// and share type 0.
								Intent i = new Intent(BrushGameCameraActivity.this, BrowserActivity.class);
								i.putExtra("BROWSER_URL_INFO", url);
								i.putExtra("SHAREIMAGPATH", BrushGameCameraActivity.this.sharePath);
								i.putExtra("SHARE_OPT_TYPE", 0);
								startActivity(i);
							} else {
								CommonUtils.showShortToast(R.string.info_loaddata_error);
							}
						} catch (Exception e) {
							CommonUtils.showShortToast(R.string.info_loaddata_error);
						}
						try {
							// Only responses that reached the result branch are cached, keyed by
							// the full request URL.
							AppDatabaseHelper.getInstance().saveInterfaceCache(requestUrl, result);
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	/**
	 * **************************
	 * camera
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// Rotation is about the origin and createBitmap shifts the result into view. For 90 or 270
		// degrees the width and height swap, e.g. 640x480 becomes 480x640.
		Matrix matrix = new Matrix();
		matrix.postRotate((float) angle);
		System.out.println("angle2=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public void saveBitmap(Bitmap bitmap,String path){
		// Nothing is written unless external storage is mounted. A missing file is created first;
		// if creation fails, the exists check skips writing. The stream is flushed and closed only
		// when compress reports success.
		String sdState = Environment.getExternalStorageState();  
	    if (Environment.MEDIA_MOUNTED.equals(sdState)) {  
	        FileOutputStream fos = null;  
	        File file = new File(path);  
	        if ( !file.exists()) {  
	        try {  
	            file.createNewFile();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        }  
	        if (file.exists()) {  
	        try {  
	            fos = new FileOutputStream(file);  
	            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {  
	                fos.flush();  
	                fos.close();  
	            }  
	                } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	                } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        }  
	    }
	}

	/**
	 * Receives the JPEG bytes from takePicture and turns them into the square, mirrored crop that
	 * is uploaded.
	 */
	private final class PictureSaver implements PictureCallback {

		public PictureSaver() {

		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				if (!FileUtils2.isExternalStorageMounted()) {
					CommonUtils.showShortToast("请检查sd卡！");
					finish();
					return;
				}
				savedBundle = new Bundle();
				savedBundle.putByteArray("bytes", data);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				Bitmap bitmap2 = null;
				// The front camera uses the negated sensor-based angle, the back camera the
				// negated screen-based angle. Both match what updateDisplayOrientation applied to
				// the preview.
				if (cameraId == findFrontCameraId()) {
					int angle = getCameraRotation();
					bitmap2 = rotateBitmap(-angle, bitmap);// 因为是镜面翻转，所以取反
				} else {
					int angle = getScreenRotation(BrushGameCameraActivity.this);
					bitmap2 = rotateBitmap(-angle , bitmap);
				}
				// Scales the circle from screen coordinates into photo pixels. Example: circleSize
				// 400, sourceHeight 1600 and a 1280 px tall photo give a 320 px square. A top of
				// 100 plus a 60 px offset gives y 160, which maps to 128 in the photo.
				float dimenMarginTop = getResources().getDimension(R.dimen.game_face_zhuanpan_margintop_value);
				float offset = AppUtils.dpToPx(30.0f);
				float y = dimenMarginTop + offset;
				float height = circleSize * bitmap2.getHeight() / sourceHeight;
				Bitmap bitmap3 = null;
				try {
					// The x origin centres the square horizontally: a 720 px wide photo and a 320
					// px square give x = 200. The y origin scales the on-screen offset by photo
					// height over background height.
					bitmap3 = Bitmap.createBitmap(bitmap2, (int) ((bitmap2.getWidth() - height) / 2),
							(int) ((bitmap2.getHeight() * y / sourceHeight)), (int) height, (int) height);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				// 因为图像相机输出的镜面翻转的，所以再镜面翻转回来
				Bitmap print = mirrorBitmap(bitmap3);
				// A fixed file name, so each photo overwrites the previous one.
				String path = FileUtils2.getTempPath() + "/brushHeader.jpg";
				if (print != null) {
					saveBitmap(print, path);
				}
				// The preview stops after a picture is taken, so it is restarted here for the next
				// attempt.
				camera.startPreview();
				// Set before the upload so the result handler can pass this path to
				// BrowserActivity.
				sharePath = path;
				checkFace(path);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Maps the display rotation to a preview angle: 0 to 90, 90 to 0, 180 to 270 and 270 to 180.
	 * Unknown values give 0.
	 */
	public static int getScreenRotation(Activity activity) // 获取屏幕方向
	{
		int currentOrientationDegrees = 0;
		int surfaceOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (surfaceOrientation) {
		case Surface.ROTATION_0:
			currentOrientationDegrees = 90;
			break;
		case Surface.ROTATION_90:
			currentOrientationDegrees = 0;
			break;
		case Surface.ROTATION_180:
			currentOrientationDegrees = 270;
			break;
		case Surface.ROTATION_270:
			currentOrientationDegrees = 180;
			break;
		default:
			break;
		}
		return currentOrientationDegrees;
	}

	/**
	 * Returns 360 minus the sensor orientation: 90 gives 270, 270 gives 90, 180 stays 180, and 0
	 * or anything else gives 0.
	 */
	private int getCameraRotation() {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int result = 0;
		switch (info.orientation) {
		case 90:
			result = 270;
			break;
		case 180:
			result = 180;
			break;
		case 270:
			result = 90;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns the first id with front facing, or -1; findBackCameraId below does the same for back
	 * facing.
	 */
	private int findFrontCameraId() {
		CameraInfo cameraInfo = new CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int id = 0; id < numberOfCameras; id++) {
			Camera.getCameraInfo(id, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				return id;
			}
		}
		return -1;
	}

	private int findBackCameraId() {
		CameraInfo cameraInfo = new CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int id = 0; id < numberOfCameras; id++) {
			Camera.getCameraInfo(id, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				return id;
			}
		}
		return -1;
	}

	/**
	 * Null checks make repeated calls harmless; onPause, surfaceDestroyed and onDestroy can all
	 * reach this.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		// setupSurfaceHolder fetches the holder again before the next use.
		if (surfaceHolder != null) {
			surfaceHolder = null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Callers must ensure camera is non-null; onResume and surfaceChanged both check first.
	 */
	private void updateDisplayOrientation() {
		int rotation = getScreenRotation(this);
		if (cameraId == findFrontCameraId()) {
			camera.setDisplayOrientation(getCameraRotation());
		} else {
			camera.setDisplayOrientation(rotation);
		}
	}

	/**
	 * Any failure, such as a missing permission or a busy camera, leaves camera null; onResume
	 * then shows the permission toast.
	 */
	private void openCamera() {
		try {
			this.camera = Camera.open(cameraId);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		try {
			if (camera != null) {
				camera.stopPreview();
			}
		} catch (Exception e) {
		}
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			parameters.setPictureSize(width, height);
			System.out.println("预览的宽高：" + width + "   " + height);
			try {
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateDisplayOrientation();
		}
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		try {
			if (camera != null) {
				camera.startPreview();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onResume() {
		try {
			setupSurfaceHolder();
			openCamera();
			if (camera != null && surfaceHolder != null) {
				camera.setPreviewDisplay(surfaceHolder);
				updateDisplayOrientation();
				camera.startPreview();
			} else {
				CommonUtils.showShortToast("请检查相机权限！");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Releases the camera before the activity goes to the background so that it is free for
		// other users.
		releaseCamera();
		super.onPause();
	}

	/**
	 * Only click listeners are cleared; the long-click and touch listeners on brushButton remain
	 * set.
	 */
	private void clearListeners() {
		if (brushButton != null) {
			brushButton.setOnClickListener(null);
		}
		if (brushButton != null) {
			brushButton.setOnClickListener(null);
		}
		if (backView != null) {
			backView.setOnClickListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		// Exceptions are swallowed so that super.onDestroy always runs.
		try {
			clearListeners();
			releaseCamera();
		} catch (Exception e) {
		}
		System.gc();
		super.onDestroy();
	}

}
