/*
 * Shows the time-limited Q&A banner at the top of a question page in one of three states: not
 * started with its start time, running with the minutes left, or ended. setTimeRange parses the
 * start and end strings, compares them with the current clock and picks the state; while the
 * session is running it starts a TopTimeCountDown that ticks once a minute. The timer posts
 * message 1 (started), 2 (time left in msg.obj) and 3 (ended) to timeHandler, which updates the
 * text views, and it gives the same state codes to an optional OnTopTimeChangeListener.
 * setTimeRange calls cancelTimer first.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 试题页面顶部的限时答疑txt的业务逻辑<br>
 */
public class ViewQuestionTopTime extends LinearLayout {

	private TextView askText; 
	private TextView timeText;
	private TextView limitText;
	private LinearLayout timerContainer;

	// 计时器
	private TopTimeCountDown countDownTimer;
	private OnTopTimeChangeListener topTimeListener;

	// 计时器的异步刷新
	private Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The codes match the listener's states: 1 means started, 2 is a tick with the
			// remaining millis as a Long, and 3 means ended.
			switch (msg.what) {
			case 1:
				updateViews(true);
				break;
			case 2:
				updateViews(true);
				long remain = (Long) msg.obj;
				timeText.setText(formatDuration(remain)); // 剩余时间
				break;
			case 3:
				updateViews(false);
				break;
			}
		};
	};

	public ViewQuestionTopTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewQuestionTopTime(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_question_toptime,
				this);
		findViews();
	}

	private void findViews() {
		askText = (TextView) findViewById(R.id.tvAskText);
		timeText = (TextView) findViewById(R.id.tvquestionTime);
		limitText = (TextView) findViewById(R.id.tvLimitText);
		timerContainer = (LinearLayout) findViewById(R.id.llTopTimeContent);
	}

	/**
	 * 手动关闭定时器
	 */
	public void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * 设置时间限制范围<br>
	 * 任一参数为空时显示已结束状态<br>
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public void setTimeRange(String startTime, String endTime) {
		cancelTimer();
		// Pending start and tick messages are dropped so that an earlier timer's update does not
		// overwrite the state of the new range.
		timeHandler.removeMessages(1);
		timeHandler.removeMessages(2);
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			// 显示已结束状态
			timerContainer.setVisibility(VISIBLE);
			timeHandler.sendEmptyMessage(3); 
		} else {
			if (timerContainer != null) {
				timerContainer.setVisibility(VISIBLE);
			}
			// Both inputs must match yyyy-MM-dd HH:mm:ss. A parse failure is only logged, and the
			// container stays visible with whatever text it showed before.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date startDate = sdf.parse(startTime); 
				Date endDate = sdf.parse(endTime);
				// The current time is built as a string and parsed with the same format, so all
				// three dates go through one parsing path. The unpadded fields still parse because
				// SimpleDateFormat accepts fewer digits in numeric fields.
				Date nowDate = sdf.parse(getCurrentTimeStr());
				// 时长不超过一分钟时按已结束处理
				if (endDate.getTime()- startDate.getTime()<=1000*60) {
					timerContainer.setVisibility(VISIBLE);
					updateViews(false);
				} else {
					if (nowDate.getTime() >= endDate.getTime()) { // 已结束
						timerContainer.setVisibility(VISIBLE);
						updateViews(false);
					} else if (nowDate.getTime() < startDate.getTime()) {
						// 还没开始
						timerContainer.setVisibility(VISIBLE);
						setUnstartState(startTime);
					} else if (nowDate.getTime() >= startDate.getTime()
							&& nowDate.getTime() < endDate.getTime()) {
						timerContainer.setVisibility(VISIBLE);
						updateViews(true);
						if (countDownTimer != null) { // 取消已有的计时器
							countDownTimer.cancel();
							countDownTimer = null;
						}
						// The timer runs for the time left until the end and ticks every 60 s, so
						// the display changes at most once a minute. With 90 minutes left, the
						// first tick shows 1小时30分.
						long total = endDate.getTime() - nowDate.getTime();
						countDownTimer = new TopTimeCountDown(total, 1000 * 60);
						countDownTimer.start();
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置答疑未开始的提示样式（显示格式：今天19:00开始）
	 * 
	 * @param time
	 */
	private void setUnstartState(String time) {
		try {
			limitText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.GONE);
			askText.setVisibility(View.GONE);
			// For a start today the text shows HH:mm, taken from the first space to the last
			// colon. Other days keep everything after the first hyphen, which is month, day and
			// HH:mm. Any exception falls back to a generic not-started text.
			if (isToday(time)) {
				String str = time.substring(time.indexOf(" ") + 1,
						time.lastIndexOf(":"));
				limitText.setText("今天" + str + "开始");
			} else {
				String str = time.substring(time.indexOf("-") + 1,
						time.lastIndexOf(":"));
				limitText.setText(str + "开始");
			}

		} catch (Exception e) {
			limitText.setText("限时答疑未开始");
			e.printStackTrace();
		}
	}

	/**
	 * 是否是今天
	 * 
	 * @param day
	 * @return
	 */
	private boolean isToday(String day) {
		// Only the part before the first space is compared, split on hyphens into year, month and
		// day. If the split does not give three parts, parseInt gets an empty string and the catch
		// returns false.
		try {
			if (!TextUtils.isEmpty(day.trim())) {
				// 剔除时分秒
				if (day.trim().contains(" ")) {
					String[] temps = day.split(" ");
					day = temps[0];
				}
				String[] arr = null;
				// 处理年月日
				String year = "";
				String month = "";
				String date = ""; // 日
				if (!TextUtils.isEmpty(day.trim()) && day.contains("-")) {
					arr = day.split("-");
					if (arr.length == 3) {
						year = arr[0];
						month = arr[1];
						date = arr[2];
					}
				}
				Calendar current = Calendar.getInstance();
				// 系统当前时间
				int currentY = current.get(Calendar.YEAR);
				int currentMonth = current.get(Calendar.MONTH) + 1; // 月是从0开始算
				int currentD = current.get(Calendar.DATE);
				// 传入的日期
				int userY = Integer.parseInt(year);
				int userMonth = Integer.parseInt(month);
				int userD = Integer.parseInt(date);
				if (currentY == userY && currentMonth == userMonth
						&& currentD == userD) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 将时间显示格式化为分钟、小时
	 * 
	 * @param duration
	 * @return
	 */
	private String formatDuration(long duration) {
		StringBuilder sb = new StringBuilder();
		// Whole minutes are kept and seconds are dropped: 5,400,000 ms is 90 minutes and gives
		// 1小时30分, while 59,999 ms gives 0分. Hours appear only when there is at least one.
		long totalMinute = duration / (1000 * 60);
		long hour = totalMinute / 60;
		long minuate = totalMinute % 60;
		if (hour > 0) {
			sb.append(hour);
			sb.append("小时");
		}
		sb.append(minuate);
		sb.append("分");
		return sb.toString();
	}

	/**
	 * 获取当前时间的标准格式
	 * 
	 * @return
	 */
	private String getCurrentTimeStr() {
		Calendar calendar = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		builder.append(calendar.get(Calendar.YEAR));
		builder.append("-");
		builder.append(calendar.get(Calendar.MONTH) + 1);
		builder.append("-");
		builder.append(calendar.get(Calendar.DAY_OF_MONTH));
		builder.append(" ");
		builder.append(calendar.get(Calendar.HOUR_OF_DAY));
		builder.append(":");
		builder.append(calendar.get(Calendar.MINUTE));
		builder.append(":");
		builder.append(calendar.get(Calendar.SECOND));
		return builder.toString();
	}

	/**
	 * 调整试图的显示状态
	 * 
	 * @param running
	 *            false表示限时答疑已经结束
	 */
	private void updateViews(boolean running) {
		// The running state shows all three views, with the "还有 " prefix placed before the time
		// left. The ended state shows only the end message in limitText.
		if (running) {
			limitText.setVisibility(VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			askText.setVisibility(View.VISIBLE);
			limitText.setText("还有 ");
		} else {
			limitText.setVisibility(VISIBLE);
			timeText.setVisibility(View.GONE);
			askText.setVisibility(View.GONE);
			limitText.setText("限时答疑已结束");
		}
	}

	public void setOnTopTimeChangeListener(OnTopTimeChangeListener listener) {
		this.topTimeListener = listener;
	}

	/**
	 * 计时器
	 */
	class TopTimeCountDown extends CountDownTimer {

		/**
		 * Construction itself signals the start through message 1 and listener state 1, before
		 * start() is called. It passes -1 as the time left because no tick has happened yet.
		 */
		public TopTimeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			timeHandler.sendEmptyMessage(1); // 答疑开始了
			if (topTimeListener != null) {
				topTimeListener.onTimeChanged(1, -1);
			}
		}

		@Override
		public void onFinish() {
			timeHandler.sendEmptyMessage(3); // 答疑结束了
			if (topTimeListener != null) {
				topTimeListener.onTimeChanged(3, -1);
			}
		}

		/**
		 * Each tick passes the remaining millis to the handler, boxed in msg.obj, and also to the
		 * listener.
		 */
		@Override
		public void onTick(long remain) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = remain;
			timeHandler.sendMessage(msg); // 剩余时间
			if (topTimeListener != null) {
				topTimeListener.onTimeChanged(2, remain);
			}
		}
	}

	/**
	 * 当计时器变化的时候返回数据
	 */
	public static interface OnTopTimeChangeListener {

		/**
		 * 
		 * @param state
		 *            =1开始，=2更新，=3结束
		 */
		void onTimeChanged(int state, long remain);
	}

}
