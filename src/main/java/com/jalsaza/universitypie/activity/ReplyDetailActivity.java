/*
 * Shows one reply to a community post (its author, text, images and teacher answers) and lets a
 * teacher who may answer send a text or voice reply. initView reads the post and reply ids from
 * the intent, and loadReplyDetail fetches the data that bindData puts on screen; bindData also
 * decides whether the reply panel is shown. A voice reply goes from prepareRecorder through
 * startRecording and stopRecording into a local audio file, which can then be played, recorded
 * again or submitted. submitReply either posts text at once or uploads the audio first and posts
 * its URL. EventBus events reload the page after login and unlock listening after a matching
 * payment.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalsaza.audio.AudioFileUtils;
import com.jalsaza.audio.AudioPlayer;
import com.jalsaza.audio.AudioRecorder;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.ReplyIntroModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.ConfirmDialog;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.SelecedImageView;
import com.jalsaza.universitypie.widget.TeacherReplyItem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * Registers itself with EventBus in initView and unregisters in onDestroy, so the two onEvent
 * methods only receive events while the screen exists.
 */
public class ReplyDetailActivity extends BaseLoadActivity implements
		View.OnClickListener, EmptyView.EmptyViewListener {

	/**
	 * Recording limit in milliseconds: 10 * 60 * 1000 = 600000, which is ten minutes; the
	 * countdown timer stops the recording when it runs out.
	 */
	private static final long RECORD_MAX_TIME = 10 * 60 * 1000;
	private String postId;
	private String replyId;
	/**
	 * True only when the launching intent carries "isPush"; leaving the screen then also opens
	 * MainActivity.
	 */
	private boolean fromPush;

	private LinearLayout teacherAnswerList;
	private NetImageView2 headView;
	private TextView nicknameView;
	private TextView areaSubjectView;
	private TextView contentView;
	private TextView timeView;
	private SelecedImageView imageSelector;
	private ImageView genderIcon;
	private View teacherAnswerLayout;
	private TextView statusView;
	private View replyLayout;
	private View replyTextLayout;
	private EditText replyEditText;
	private TextView changeTextButton;
	private View recordLayout;
	private View recordSuccessLayout;
	private View playLayout;
	private ImageView recordingIcon;
	private ImageView recordStartIcon;
	private TextView recordTimeView;
	private TextView recordStatusView;

	private CommunityPostDetaiReplylModel replyModel;

	/**
	 * 0 means a text reply and 1 means a voice reply; tv_change_text switches it, and it is sent
	 * to the server as "replytype".
	 */
	private int replyType = 0;
	private CountDownTimer countDownTimer;
	/**
	 * True from a successful startRecording until stopRecording, the microphone error handler or
	 * onDestroy clears it; onClick checks it to decide what a tap on the play layout does.
	 */
	private boolean recording;
	private AudioRecorder audioRecorder;
	/**
	 * Path of the current local recording, or empty when there is none; every place that deletes
	 * the file also clears this field, except after a successful voice post.
	 */
	private String audioPath;
	/**
	 * Set by showPlayingState once the player reports it is ready, and cleared by pausePlayback
	 * and showRecordSuccess.
	 */
	private boolean playing;
	private int audioDuration;
	private int playPosition;
	private String uploadedAudio;

	/**
	 * Launches the screen without the "isPush" extra, so fromPush stays false for callers that use
	 * this method.
	 */
	public static void start(Context context, String postId, String replyId) {
		Intent intent = new Intent(context, ReplyDetailActivity.class);
		intent.putExtra("post_id", postId);
		intent.putExtra("reply_id", replyId);
		context.startActivity(intent);
	}

	@Override
	protected void initData() {
		setImmersive(true);
	}

	@Override
	public int setContentView() {
		return R.layout.activity_reply_detail;
	}

	/**
	 * When the activity already exists and receives a new intent, it takes the new ids and
	 * reloads; bindData clears the old teacher answers first, so they do not stack up.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			readIntentExtras(intent);

			loadReplyDetail();
		}
	}

	private void readIntentExtras(Intent intent) {
		postId = intent.getStringExtra("post_id");
		replyId = intent.getStringExtra("reply_id");
		fromPush = intent.getBooleanExtra("isPush", false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		actionBars.setTitle("问题详情");
		View leftImage = actionBars.getLeftImage();
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setOnClickListener(this);

		// Must run before loadReplyDetail below, because the request reads postId and replyId.
		readIntentExtras(getIntent());

		teacherAnswerList = (LinearLayout) findViewById(R.id.llTeacherAnswerList);
		genderIcon = (ImageView) findViewById(R.id.iv_gender);
		headView = (NetImageView2) findViewById(R.id.ivHeadView);
		nicknameView = (TextView) findViewById(R.id.tvNickName);
		areaSubjectView = (TextView) findViewById(R.id.tvAreaSubject);
		contentView = (TextView) findViewById(R.id.tvCommunitContent);
		contentView.setMaxLines(100);
		timeView = (TextView) findViewById(R.id.tvQuestionTime);
		imageSelector = (SelecedImageView) findViewById(R.id.select_imageview);
		imageSelector.hideAddButton();
		teacherAnswerLayout = findViewById(R.id.layout_teacher_answer);
		findViewById(R.id.line).setVisibility(View.GONE);
		statusView = (TextView) findViewById(R.id.tv_status);
		replyLayout = findViewById(R.id.layout_reply);
		replyTextLayout = findViewById(R.id.layout_reply_text);
		replyEditText = (EditText) findViewById(R.id.et_reply);
		changeTextButton = (TextView) findViewById(R.id.tv_change_text);
		recordLayout = findViewById(R.id.layout_reply_record);
		recordingIcon = (ImageView) findViewById(R.id.iv_recording);
		recordSuccessLayout = findViewById(R.id.layout_record_success);
		playLayout = findViewById(R.id.layout_record_play);
		recordStartIcon = (ImageView) findViewById(R.id.iv_record_start);
		recordTimeView = (TextView) findViewById(R.id.tv_record_time);
		recordStatusView = (TextView) findViewById(R.id.tv_record_status);

		changeTextButton.setOnClickListener(this);
		findViewById(R.id.tv_re_record).setOnClickListener(this);
		findViewById(R.id.tv_submit_record).setOnClickListener(this);
		recordingIcon.setOnClickListener(this);
		playLayout.setOnClickListener(this);
		findViewById(R.id.tv_submit_text).setOnClickListener(this);

		setLoading(true);
		loadReplyDetail();

		// Swipe-back starts disabled; bindData turns it back on only when the reply panel ends up
		// hidden.
		setSwipeBackEnable(false);
	}

	/**
	 * Uses the shared RequestManager; passing this activity as the empty-view listener makes its
	 * retry button call onRetry.
	 */
	protected void loadReplyDetail() {
		Map<String, String> params = new ArrayMap<>();
		params.put("post_id", postId);
		params.put("reply_id", replyId);

		RequestManager
				.getInstance()
				.get(UrlConstants.replyIntroPath, params,
						new ResponseCallback<ReplyIntroModel>() {

							@Override
							public void onSuccess(ReplyIntroModel response) {
								hideLoading();

								// A missing body or a missing res field is treated like a failed
								// load: the empty view is shown and replyModel keeps its earlier
								// value.
								if (response == null || response.res == null) {
									updateEmptyView(null, ReplyDetailActivity.this);
									return;
								}

								replyModel = response.res;
								bindData();
							}

							@Override
							public void onError(VolleyError error) {
								hideLoading();
								updateEmptyView(null, ReplyDetailActivity.this);
								showDefaultError();
							}
						}).setTag(this);
	}

	private void hideLoading() {
		setLoading(false);
	}

	/**
	 * Does nothing until replyModel has been set by a successful load.
	 */
	private void bindData() {
		if (replyModel != null) {
			contentView.setTextColor(getResources().getColor(R.color.handlequestion_user_answer_color));
			headView.setDefaultImageResId(R.drawable.topic_default_header_icon);
			List<UserInfoModelNew> users = replyModel.user;
			if (!AppUtils.isEmpty(users)) {
				UserInfoModelNew user = users.get(0);
				headView.setType(NetImageView2.ShapeType.CIRCLE);
				headView.setImageUrl(user.avatar);
				if (TextUtils.isEmpty(user.nickname)) {
					nicknameView.setText(getResources().getString(
							R.string.community_default_name));
				} else {
					nicknameView.setText(user.nickname);
				}

				// Only the gender value "1" selects the men icon; every other value, including
				// null, shows the women icon.
				if (("1").equals(user.gender)) {
					genderIcon.setImageResource(R.drawable.icon_men);
				} else {
					genderIcon.setImageResource(R.drawable.icon_women);
				}
				StringBuilder sb = new StringBuilder();
				// A missing province falls back to a fixed province name, followed by three spaces
				// and a subject label.
				sb.append(TextUtils.isEmpty(user.prov_name) ? "北京"
						: user.prov_name);
				sb.append("   ");
				// The subtype "1" gives a fixed subject label; any other value uses the default
				// subject string resource.
				if (("1").equals(user.subtype)) {
					sb.append("文科");
				} else {
					sb.append(CommonUtils.getString2(R.string.community_default_subject));
				}
				areaSubjectView.setText(sb.toString());

			} else {
				// 没有用户信息
				headView.setImageUrl(null);
			}
			Spannable cs = EmojiUtils.buildEmojiText(replyModel.content,
					false);
			contentView.setText(cs);
			contentView.setOnLongClickListener(new ContentLongClickListener(this));
			timeView.setText(CommonUtils.formatDateTime(replyModel.reply_time));
			if (replyModel.img != null && replyModel.img.size() > 0) {
				imageSelector.setVisibility(View.VISIBLE);
				imageSelector.setHideDelete(true);
				imageSelector.addImages(replyModel.img);
			} else {
				imageSelector.setVisibility(View.GONE);
			}

			// Clears earlier answer views so a reload after login or a new intent shows each
			// answer only once.
			teacherAnswerList.removeAllViews();
			// When the post object is missing, the listen price defaults to "0".
			String listenPrice = replyModel.post != null ? replyModel.post.listen_price : "0";
			showTeacherAnswers(replyModel.reply, listenPrice,
					replyModel.listen_acl);

			// The reply panel appears only when answer_acl is 1 and the current user is a teacher;
			// swipe-back is then blocked, so leaving goes through onBackPressed and its confirm
			// dialog.
			if (replyModel.answer_acl == 1 && AppUtils.isCurrentUserTeacher()) {
				replyLayout.setVisibility(View.VISIBLE);
				setSwipeBackEnable(false);
			} else {
				replyLayout.setVisibility(View.GONE);
				setSwipeBackEnable(true);
			}
		}
	}

	/**
	 * Appends one TeacherReplyItem per reply without clearing the list, so the caller decides
	 * whether old views go first; an empty or null list hides the answer block and shows the
	 * status text instead.
	 */
	private void showTeacherAnswers(
			List<CommunityPostDetaiReplylModel> replyList, String listenPrice, int listenStatus) {
		if (AppUtils.isEmpty(replyList)) {
			teacherAnswerLayout.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
		} else {
			statusView.setVisibility(View.GONE);
			teacherAnswerLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < replyList.size(); i++) {
				TeacherReplyItem itemView = new TeacherReplyItem(this);
				itemView.setListenStatus(listenStatus);
				itemView.bind(true, replyList.get(i), listenPrice);
				teacherAnswerList.addView(itemView);
			}
		}
	}

	/**
	 * Every child of teacherAnswerList is added by showTeacherAnswers as a TeacherReplyItem, which
	 * keeps this cast valid; each item receives the current listen_acl.
	 */
	private void refreshListenStatus() {
		int size = teacherAnswerList.getChildCount();
		for (int i = 0; i < size; i++) {
			TeacherReplyItem itemView = (TeacherReplyItem) teacherAnswerList.getChildAt(i);
			itemView.setListenStatus(replyModel.listen_acl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches between the text input and the recording panel and keeps replyType in step, so
		// submitReply picks the matching path.
		case R.id.tv_change_text:
			if (replyType == 0) {
				replyTextLayout.setVisibility(View.GONE);
				recordLayout.setVisibility(View.VISIBLE);
				replyType = 1;
			} else {
				replyTextLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);
				replyType = 0;
			}
			break;
		case R.id.tv_submit_text:
			submitReply();
			break;
		case R.id.iv_recording:
			startRecording();
			break;
		// The same view works as stop, pause and play: it stops an active recording first,
		// otherwise it pauses playback, otherwise it starts playing the saved file.
		case R.id.layout_record_play:
			if (recording) {
				stopRecording();
			} else if (playing) {
				pausePlayback();
			} else {
				playRecording();
			}
			break;
		case R.id.tv_re_record:
			resetRecording();
			break;
		case R.id.tv_submit_record:
			submitRecord();
			break;
		case R.id.left_image:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onRetry() {
		// Without a network connection the retry tap does nothing and the empty view stays.
		if (AppUtils.isNetworkConnected()) {
			removeEmptyView();
			setLoading(true);
			loadReplyDetail();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// With the reply panel visible, pausePlayback also resets the play icon and time;
		// otherwise only the shared player is stopped.
		if (replyLayout.getVisibility() == View.VISIBLE) {
			pausePlayback();
		} else {
			AudioPlayer.getInstance().stop();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer first keeps onFinish from calling stopRecording on a finished
		// activity; the unsent recording file is then deleted.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		recording = false;
		releaseRecorder();
		if (!TextUtils.isEmpty(audioPath)) {
			FileUtils2.deleteRecursively(audioPath);
			audioPath = "";
		}
	}

	/**
	 * Reloads the page when the "finishLogin" string event is posted, so the access fields reflect
	 * the new user.
	 */
	public void onEvent(String finishEvent) {
		if ("finishLogin".equals(finishEvent)) {
			loadReplyDetail();
		}
	}

	public void onEvent(PayResultModel payResultModel) {
		// Acts only on a payment whose status and type are both 1 and whose post and reply ids
		// match this screen; it then marks listening as allowed and updates the existing items
		// without a reload.
		if (payResultModel != null && payResultModel.status == 1
				&& payResultModel.type == 1
				&& !TextUtils.isEmpty(postId) && !TextUtils.isEmpty(replyId)
				&& postId.equals(payResultModel.post_id)
				&& replyId.equals(payResultModel.reply_id)) {
			replyModel.listen_acl = 1;
			refreshListenStatus();
		}
	}

	@Override
	public void onBackPressed() {
		// The confirm dialog guards only the case where the reply panel is showing, so a
		// half-written answer is not lost without asking.
		if (replyLayout.getVisibility() == View.VISIBLE) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.hideTitle();
			dialog.setMessage("确定要离开该页面？");
			dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

				@Override
				public void onResult(boolean confirm) {
					if (confirm) {
						// Opened from a push, the screen may have no activity behind it, so
						// MainActivity is started before finishing.
						if (fromPush) {
							startActivity(new Intent(ReplyDetailActivity.this,
									MainActivity.class));
						}
						finish();
					}
				}
			});
			dialog.show();
		} else {
			if (fromPush) {
				startActivity(new Intent(this, MainActivity.class));
			}
			finish();
		}

	}

	/**
	 * Nothing changes when prepareRecorder fails; on success the play layout becomes the stop
	 * button and the record icon is hidden until the recording ends or is reset.
	 */
	private void startRecording() {
		if (prepareRecorder()) {
			recordingIcon.setImageResource(R.drawable.icon_record_press);
			recordStatusView.setText(R.string.recording);
			changeTextButton.setVisibility(View.INVISIBLE);
			playLayout.setVisibility(View.VISIBLE);
			recordingIcon.setVisibility(View.GONE);
			recordStartIcon.setImageResource(R.drawable.icon_record_stop);
			recordTimeView.setText("00:00");
			recording = true;

			// Any older timer is cancelled so only one countdown can call stopRecording.
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			countDownTimer = new CountDownTimer(RECORD_MAX_TIME, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Shows elapsed time, not time left: with 595000 ms remaining it shows 600000
					// - 595000 = 5000 ms.
					recordTimeView
							.setText(CommonUtils
									.formatDuration(RECORD_MAX_TIME
											- millisUntilFinished));
				}

				@Override
				public void onFinish() {
					stopRecording();
				}
			};
			countDownTimer.start();
		}
	}

	/**
	 * 停止录制
	 */
	private void stopRecording() {
		// Guarded by the recording flag, so a second call, from a tap or the timer, does nothing.
		if (recording) {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			recording = false;
			releaseRecorder();
			if (TextUtils.isEmpty(audioPath)) {
				Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
				resetRecordView();
			} else {
				// A duration of 1 or less counts as too short; that file is deleted and the panel
				// returns to the start state.
				audioDuration = AudioFileUtils.getDuration(this,
						audioPath);
				if (audioDuration > 1) {
					showRecordSuccess();
					recordStatusView.setText(R.string.success_record);
				} else {
					Toast.makeText(this, "音频时间太短，请重新录制",
							Toast.LENGTH_SHORT).show();
					resetRecordView();

					FileUtils2.deleteRecursively(audioPath);
					audioPath = "";
				}
			}
		}
	}

	/**
	 * 重新录制
	 */
	private void resetRecording() {
		// Playback is stopped before the file under it is deleted.
		if (playing) {
			pausePlayback();
		}

		if (!TextUtils.isEmpty(audioPath)) {
			FileUtils2.deleteRecursively(audioPath);
			audioPath = "";
		}

		resetRecordView();
	}

	/**
	 * 播放录音
	 */
	private void playRecording() {
		// Checks the file on disk as well as the path, since a path can outlive its file.
		if (!TextUtils.isEmpty(audioPath) && new File(audioPath).exists()) {
			if (!playing) {
				// The progress dialog stays until the player sends message 2 (ready) or -28.
				showDialog(" ");
				AudioPlayer.getInstance().play(audioPath, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 2:
							// 准备完成，obj 为音频时长
							audioDuration = (Integer) msg.obj;
							recordTimeView.setText(CommonUtils
									.formatDuration(audioDuration));
							showPlayingState();
							dismissDialog();
							break;
						case 0:
						// Messages 0 and 3 both return the panel to the recorded state, which also
						// clears the playing flag.
						case 3:
							showRecordSuccess();
							break;
						case 1:
							// 播放进度，obj 为当前位置
							if (playing) {
								playPosition = (Integer) msg.obj;
								recordTimeView
										.setText(CommonUtils
												.formatDuration(audioDuration
														- playPosition));
							} else {
								recordTimeView.setText(CommonUtils
										.formatDuration(audioDuration));
							}
							break;
						case -28:
							dismissDialog();
							showRecordSuccess();
							break;
						default:
							break;
						}
					}

				});
			}
		} else {
			Toast.makeText(this, "音频文件不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayback() {
		// Always resets the icon and time, so it doubles as a UI reset in onPause; the player is
		// stopped only while playing is set.
		recordStartIcon.setImageResource(R.drawable.icon_record_play);
		recordTimeView.setText(CommonUtils.formatDuration(audioDuration));
		if (playing) {
			playing = false;
			AudioPlayer.getInstance().stop();
			recordTimeView.setText(CommonUtils.formatDuration(audioDuration));
		}
	}

	/**
	 * 重新设置录音的UI
	 */
	private void resetRecordView() {
		// Returns to the start state: record button shown, play and success layouts hidden, and
		// switching back to text allowed again.
		recordingIcon.setImageResource(R.drawable.icon_record_nomal);
		recordSuccessLayout.setVisibility(View.GONE);
		changeTextButton.setVisibility(View.VISIBLE);
		recordingIcon.setVisibility(View.VISIBLE);
		playLayout.setVisibility(View.GONE);
		recordStatusView.setText(R.string.record_by_press);
	}

	/**
	 * 显示录音的时长
	 */
	private void showRecordSuccess() {
		// Shows the play and submit controls for a finished recording; switching to text stays
		// hidden while a recording exists.
		recordingIcon.setImageResource(R.drawable.icon_record_nomal);
		recordSuccessLayout.setVisibility(View.VISIBLE);
		changeTextButton.setVisibility(View.INVISIBLE);
		recordingIcon.setVisibility(View.GONE);
		playLayout.setVisibility(View.VISIBLE);
		recordStartIcon.setImageResource(R.drawable.icon_record_play);
		recordTimeView.setText(CommonUtils.formatDuration(audioDuration));
		playing = false;
	}

	/**
	 * 开始播放的时候
	 */
	private void showPlayingState() {
		recordStartIcon.setImageResource(R.drawable.icon_record_stop);
		playing = true;
	}

	/**
	 * 准备录音
	 */
	private boolean prepareRecorder() {
		// Returns true only when the directory exists or was created and AudioRecorder.start did
		// not throw; audioPath is already set to the new path even when start fails.
		boolean success = false;
		String audioDir = FileUtils2.getAudioRecordDir();
		File audioDirFile = new File(audioDir);
		if (audioDirFile.exists() || audioDirFile.mkdirs()) {
			// A random UUID name keeps each recording in its own new file.
			audioPath = audioDir + UUID.randomUUID().toString() + ".mp3";
			// A new recording makes any earlier uploaded URL stale, so it is cleared here.
			uploadedAudio = "";
			audioRecorder = new AudioRecorder(new File(audioPath));
			audioRecorder.setHandler(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 22: 无法使用麦克风
					if (msg.what == 22) {
						Toast.makeText(ReplyDetailActivity.this,
								"没有麦克风权限，请到设置中打开权限再试！", Toast.LENGTH_SHORT)
								.show();
						resetRecordView();
						// On the microphone error the timer is cancelled and recording cleared, so
						// neither the timer nor the stop button runs stopRecording on a recorder
						// that never started.
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}
						recording = false;
					}
				}

			});
			try {
				audioRecorder.start();
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "录音出现异常", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "创建文件失败", Toast.LENGTH_SHORT).show();
		}
		return success;
	}

	private void releaseRecorder() {
		// Stops the recorder only if it reports that it is still recording, so calling this twice
		// or before any recording does nothing.
		if (audioRecorder != null && audioRecorder.isRecording()) {
			audioRecorder.setRecording(false);
			audioRecorder.stop();
		}
	}

	private void submitRecord() {
		// Playback is stopped before sending so the local file is not in use while it is uploaded.
		if (playing) {
			pausePlayback();
		}
		submitReply();
	}

	private void submitReply() {
		if (replyType == 0) {
			// 文字
			String content = replyEditText.getText().toString().trim();
			// Text is trimmed before the length check, so at least 15 characters other than
			// leading or trailing spaces are needed; "   abc   " fails.
			if (!TextUtils.isEmpty(content) && content.length() >= 15) {
				showDialog();
				postReply(content, replyType);
			} else {
				CommonUtils.showShortToast("提问内容不能小于15个字");
			}
		} else {
			// A URL kept from an earlier upload is reused, so retrying after a failed post does
			// not upload again. It is cleared after a successful post or when a new recording starts.
			if (TextUtils.isEmpty(uploadedAudio)) {
				uploadAudioAndReply(audioPath, replyType);
			} else {
				postReply(uploadedAudio, replyType);
			}
		}
	}

	private void uploadAudioAndReply(String audioPath, final int replyType) {
		// Checks the field rather than the parameter; submitReply passes the field in, so both
		// hold the same path.
		if (TextUtils.isEmpty(this.audioPath)) {
			CommonUtils.showShortToast("音频文件损坏，请重新录音！");
			return;
		}
		// The dialog is dismissed here only if the upload fails; after a successful upload
		// postReply dismisses it when the server answers.
		showDialog();
		OssManager.getInstance().uploadRaw(audioPath,
				new OssManager.UploadCallback() {

					@Override
					public void onUploaded(String url) {
						if (TextUtils.isEmpty(url)) {
							// 上传失败
							dismissDialog();
							if (!isFinishing()) {
								CommonUtils.showShortToast("音频文件上传失败！");
							}
						} else {
							// 地址后附上录音秒数
							uploadedAudio = url
									+ "#"
									+ (audioDuration + 500)
									/ 1000;
							postReply(uploadedAudio, replyType);
						}
					}
				});
	}

	/**
	 * content is either the trimmed text or the audio URL with its "#" suffix, and replytype tells
	 * the server which one it is.
	 */
	private void postReply(final String content, final int replyType) {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		params.put("post_id", postId);
		params.put("content", content);
		params.put("replytype", "" + replyType);
		params.put("reply_id", replyId);
		RequestManager.getInstance().post(
				UrlConstants.replySendPath, params,
				new ResponseCallback<String>() {
					@Override
					public void onSuccess(String response) {
						dismissDialog();
						CommunityPostDetailReplyResponseModel result = RequestManager
								.getInstance().fromJson(
										response,
										CommunityPostDetailReplyResponseModel.class);
						// A failed reply is a null parse result, a state of "0", or an empty or
						// missing res list; the server's errmsg is shown when present.
						if (result == null || "0".equals(result.state)
								|| result.res == null || result.res.size() <= 0) {
							if (result != null
									&& !TextUtils.isEmpty(result.errmsg)) {
								CommonUtils
										.showShortToast(result.errmsg);
							} else {
								CommonUtils
										.showShortToast(R.string.info_json_error);
							}
						} else {
							CommonUtils.showShortToast("回复成功！");
							// The new answers are appended with listen status 1 and a null price,
							// and the status text is hidden if it was showing.
							showTeacherAnswers(result.res, null, 1);
							if (replyType == 0) {
								replyEditText.setText("");
							} else {
								// Clears the cached URL and deletes the sent file so the next
								// voice reply starts fresh.
								uploadedAudio = "";
								resetRecordView();
								if (!TextUtils
										.isEmpty(ReplyDetailActivity.this.audioPath)) {
									FileUtils2
											.deleteRecursively(ReplyDetailActivity.this.audioPath);
								}
							}
						}
					}

					@Override
					public void onError(VolleyError error) {
						CommonUtils
								.showShortToast(R.string.connect_server_fail);
						dismissDialog();
					}
				});
	}
}
