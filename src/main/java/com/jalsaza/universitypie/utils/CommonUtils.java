/*
 * Static helpers for the app's UI layer. They cover number, price, date and duration formatting,
 * mapping string codes to names or resource IDs, input checks that show a toast on failure, spans
 * for links and highlighted keywords, role and VIP badges, and soft-keyboard control. Resources
 * and toasts are reached through GKApplication.getInstance(), so most methods need no activity;
 * the exceptions are the task notice inflater and the link span. The only shared state is a lazily
 * cached InputMethodManager used by both keyboard methods. Some helpers chain:
 * getConstellationDescription goes through getConstellation, both price methods end in
 * formatYuanAmount, and linkifyText attaches BrowserLinkSpan instances that open BrowserActivity.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.model.interfaceModel.ExtendModel_1_Task_Process;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.hyphenate.util.TimeInfo;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static. Apart from the cached input-method manager, every call reads fresh state
 * from the application singleton, which must already exist.
 */
public class CommonUtils {

	// 隐藏输入法
	private static InputMethodManager inputMethodManager;

	/**
	 * Returns false when the view is null or the input method is not active for that view;
	 * otherwise returns whatever hideSoftInputFromWindow reports for the view's window token.
	 */
	public static boolean hideSoftInput(View view) {
		if (view != null) {
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) GKApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			if (inputMethodManager.isActive(view)) {
				return inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		return false;
	}
	// 显示输入法
	public static void showSoftInput(View view) {
		if (view != null) {
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) GKApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			// Requests a forced show for the view and then also issues a toggle with forced-show
			// flags, so both calls run on every non-null view.
			inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	// 显示短的toast提示
	// 模板提示
	public static void showShortToast(String infoString) {
		// Null or empty text is ignored, so callers can pass server messages directly without
		// checking them.
		if (!TextUtils.isEmpty(infoString)) {
			Toast.makeText(GKApplication.getInstance(), infoString, Toast.LENGTH_SHORT).show();
		}
	}

	// 显示长的toast提示
	public static void showLongToast(String infoString) {
		if (!TextUtils.isEmpty(infoString)) {
			Toast.makeText(GKApplication.getInstance(), infoString, Toast.LENGTH_LONG).show();
		}
	}

	// 显示短的toast提示
	// 模板提示
	public static void showShortToast(int resourceId) {
		// IDs of zero or less are skipped instead of being looked up.
		if (resourceId > 0) {
			Toast.makeText(GKApplication.getInstance(), resourceId, Toast.LENGTH_SHORT).show();
		}
	}

	// 格式化显示数目
	public static String formatCount(int count) {
		String displayCount = "0";
		int tenThousand = 10000;
		int millions = 1000000;
		int tenMillions = 10000000;
		int hundredMillions = 100000000;
		if (count < tenThousand) {
			displayCount = count + "";
		} else if (tenThousand <= count && count < millions) {
			displayCount = (Math.round((count / (tenThousand * 1.0f)) * 10) / 10f) + "w";
		} else if (millions <= count && count < tenMillions) {
			// Here count/tenThousand is integer division and the result is cast to int, so
			// 1,500,000 gives 150, times 10 is 1500, /10f is 150.0 and the cast prints "150w" with
			// no decimal.
			displayCount = (int) (Math.round((count / tenThousand) * 10) / 10f) + "w";
		} else if (count >= tenMillions && count < hundredMillions) {
			displayCount = (int) (Math.round((count / tenMillions) * 10) / 10f) + "千万";
		} else if (count >= hundredMillions) {
			displayCount = (int) (Math.round((count / hundredMillions) * 10) / 10f) + "亿";
		}
		return displayCount;
	}

	/**
	 * Non-numeric or null input is caught and yields "0" instead of throwing.
	 */
	public static String formatCountString(String strCount) {
		String displayCount = "0";
		try {
			int count = Integer.valueOf(Integer.parseInt(strCount));
			displayCount = formatCount(count);
		} catch (Exception e) {
			displayCount = "0";
		}
		return displayCount;
	}

	/**
	 * Same thresholds as formatCount but computed in float. Empty input or a parse failure leaves
	 * "0". Example in the million band: 1,234,567 / 10000 = 123.4567, times 10 rounds to 1235,
	 * /10f is 123.5, and the int cast prints "123w".
	 */
	public static String formatFloatCount(String strCount) {
		String displayCount = "0";
		if (!TextUtils.isEmpty(strCount)) {
			try {
				float count = Float.parseFloat(strCount);
				float tenThousand = 10000f;
				float millions = 1000000f;
				float tenMillions = 10000000f;
				float hundredMillions = 100000000f;
				if (count < tenThousand) {
					// Fractional values under ten thousand are truncated, so "9.9" prints as "9".
					displayCount = (int) count + "";
				} else if (tenThousand <= count && count < millions) {
					displayCount = (Math.round((count / (tenThousand * 1.0f)) * 10) / 10f) + "w";
				} else if (millions <= count && count < tenMillions) {
					displayCount = (int) (Math.round((count / tenThousand) * 10) / 10f) + "w";
				} else if (count >= tenMillions && count < hundredMillions) {
					displayCount = (int) (Math.round((count / tenMillions) * 10) / 10f) + "千万";
				} else if (count >= hundredMillions) {
					displayCount = (int) (Math.round((count / hundredMillions) * 10) / 10f) + "亿";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return displayCount;
	}

	/**
	 * Keeps at most five characters and appends an ellipsis, so "abcdefg" becomes "abcde…". Null
	 * or empty input returns an empty string.
	 */
	public static String ellipsize(String strName) {
		if (!TextUtils.isEmpty(strName)) {
			if (strName.length() > 5) {
				strName = strName.substring(0, 5) + "…";
			}
		} else {
			strName = "";
		}
		return strName;
	}

	// type 0-填空题 1-选择题 2-问答题 3-写作题 4-作文题
	public static String getQuestionTypeName(String strType) {
		// Throws NumberFormatException for null or non-numeric input, since nothing catches the
		// parse. Numbers outside 0–4 keep the initial choice-question label.
		int type = Integer.parseInt(strType);
		String strTypeName = "选择题";
		switch (type) {
			case 0:
				strTypeName = "填空题";
				break;
			case 1:
				strTypeName = "选择题";
				break;
			case 2:
				strTypeName = "问答题";
				break;
			case 3:
				strTypeName = "写作题";
				break;
			case 4:
				strTypeName = "作文题";
				break;
			default:
				break;
		}
		return strTypeName;
	}

	/**
	 * Joins entries as "key,value" pairs separated by "&" and stores the result in AppPrefs. The
	 * pair order follows HashMap iteration and is not sorted. An empty map stores an empty string;
	 * a null map stores nothing.
	 */
	public static void saveForecastClicks(HashMap<Integer, Integer> clickDatas) {
		if (clickDatas != null) {
			String str = "";
			for (Map.Entry<Integer, Integer> entry : clickDatas.entrySet()) {
				String strdata = "" + entry.getKey() + "," + entry.getValue();
				str += strdata + "&";
			}
			// Removes the separator appended after the last pair, so {1=3, 2=5} is stored as
			// "1,3&2,5" rather than ending in "&".
			if (str.endsWith("&")) {
				str = str.substring(0, str.length() - 1);
			}
			// 将点击数据存储到本地
			AppPrefs.setForecastClickData(str);

		}
	}

	/**
	 * Does nothing unless the list has a non-null first element, because every label is read from
	 * element 0. Mode 1 inflates the gold-only layout. Mode 2 inflates the detailed layout and
	 * fills it only for task_id 5. The chosen view is then shown as a long, centred custom toast.
	 */
	public static void showTaskFinishNotice(Context context, int mode, int task_id, List<ExtendModel_1_Task_Process> listTaskProcess) {
		if (listTaskProcess != null && listTaskProcess.size() > 0 && listTaskProcess.get(0) != null) {
			View layoutView = null;
			LayoutInflater inflater = LayoutInflater.from(context);
			switch (mode) {
				case 1:
					View vGetGold = inflater.inflate(R.layout.popup_task_finish_notice2, null);
					layoutView = vGetGold;
					TextView tvNoticeDsc = (TextView) vGetGold.findViewById(R.id.ivTaskFinishNotice);
					String strNoticeDsc = "金砖 +" + listTaskProcess.get(0).task_gold;
					tvNoticeDsc.setText(strNoticeDsc);
					break;

				case 2:
					View vFinishTask = inflater.inflate(R.layout.popup_task_finish_notice, null);
					layoutView = vFinishTask;
					ImageView ivTaskFinishIcon = (ImageView) vFinishTask.findViewById(R.id.ivTaskFinishIcon);
					TextView tvTaskFinishDsc = (TextView) vFinishTask.findViewById(R.id.tvTaskFinishDsc);
					TextView tvTaskFinishGold = (TextView) vFinishTask.findViewById(R.id.tvTaskFinishGold);
					TextView tvTitleName = (TextView) vFinishTask.findViewById(R.id.tvTaskTitleName);
					// 根据任务id显示相应的视图
					switch (task_id) {
					// 每日登陆
						case 5:
							tvTitleName.setText(listTaskProcess.get(0).task_name);
							ivTaskFinishIcon.setImageResource(R.drawable.icon_notice_login_everyday);
							tvTaskFinishDsc.setText(listTaskProcess.get(0).task_desc);
							tvTaskFinishGold.setText(" +" + listTaskProcess.get(0).task_gold);
							break;
					}
					break;
			}
			// The toast is built on the application context, so it can be shown after the calling
			// activity has finished.
			Toast toast = new Toast(GKApplication.getInstance());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layoutView);
			toast.show();
		}
	}

	/**
	 * Maps "1"–"12" to a constellation name. Empty input, unparsable input and numbers outside
	 * that range all return the first name, so callers always get a non-null result.
	 */
	public static String getConstellation(String constellationId) {
		String constellationName = "水瓶座";
		if (TextUtils.isEmpty(constellationId)) {
			return constellationName;
		}
		try {
			switch (Integer.parseInt(constellationId)) {
				case 1:
					constellationName = "水瓶座";
					break;
				case 2:
					constellationName = "双鱼座";
					break;
				case 3:
					constellationName = "白羊座";
					break;
				case 4:
					constellationName = "金牛座";
					break;
				case 5:
					constellationName = "双子座";
					break;
				case 6:
					constellationName = "巨蟹座";
					break;
				case 7:
					constellationName = "狮子座";
					break;
				case 8:
					constellationName = "处女座";
					break;
				case 9:
					constellationName = "天秤座";
					break;
				case 10:
					constellationName = "天蝎座";
					break;
				case 11:
					constellationName = "射手座";
					break;
				case 12:
					constellationName = "摩羯座";
					break;
			}
		} catch (Exception e) {
			return constellationName;
		}

		return constellationName;
	}

	public static SpannableStringBuilder linkifyText(String text, Context context) {
		SpannableStringBuilder str = new SpannableStringBuilder();
		try {
			if (!TextUtils.isEmpty(text)) {
				if (text.contains("http")) {
					// split removes the marker and drops trailing empty pieces, so text that ends
					// in "http" and contains it only there yields one piece and takes the plain
					// branch.
					String[] splitDatas = text.split("http");// 分割
					if (splitDatas.length > 1) {
						str.append(EmojiUtils.buildEmojiText(splitDatas[0], false));
						for (int i = 1; i < splitDatas.length; i++) {
							// The marker removed by split is put back so the link text and the
							// opened URL are complete.
							String strLinkStr = "http" + splitDatas[i];
							String strLeftStr = "";
							if (strLinkStr.contains(" ")) {
								// The remainder keeps its leading space and everything after it,
								// so the gap between the link and following words survives.
								strLeftStr = strLinkStr.substring(strLinkStr.indexOf(" "), strLinkStr.length());
								strLinkStr = strLinkStr.substring(0, strLinkStr.indexOf(" "));
							}

							// Requires a scheme, "://" and at least one more character. A bare
							// "http" or a word like "httpd" stays plain text.
							Pattern pattern = Pattern.compile("(^http|^https)\\:\\/\\/.+");
							Matcher matcher = pattern.matcher(strLinkStr);
							if (matcher.find()) {// 确认是否是链接
								SpannableString spannableString = new SpannableString(strLinkStr);
								BrowserLinkSpan clickableSpan = new BrowserLinkSpan(context, strLinkStr);
								spannableString.setSpan(clickableSpan, 0, strLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, strLinkStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								str.append(spannableString);

							} else {
								str.append(EmojiUtils.buildEmojiText(strLinkStr, false));
							}
							str.append(EmojiUtils.buildEmojiText(strLeftStr, false));
						}

					} else {
						str.append(EmojiUtils.buildEmojiText(text, false));
					}
				} else {
					str.append(EmojiUtils.buildEmojiText(text, false));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	public static String formatDecimal(float decimal) {
		// Always shows one decimal place: 12 becomes "12.0" and 3.14159 becomes "3.1".
		DecimalFormat decimalFormat = new DecimalFormat("##0.0");// 保留一位小数
		return decimalFormat.format(decimal);// format 返回的是字符串
	}

	/**
	 * Fetches the recommended schedule asynchronously and caches the raw JSON in AppPrefs only
	 * when the response parses and its state is not "0". Failures leave the previous cached value
	 * in place.
	 */
	public static void refreshRecommendSchedule() {
		RequestManager.getInstance().get(UrlConstants.tikuRecommendScheduleUrl, new ResponseCallback2() {

			@Override
			public void onSuccess(String jsonString) {
				InterfaceResponseBase respModel = RequestManager.getInstance().fromJson(jsonString, InterfaceResponseBase.class);
				if (respModel != null && !"0".equals(respModel.state)) {
					AppPrefs.setRecommendScheduleData(jsonString);
				}
			}
		});
	}

	// 检查输入手机号密码是否合理
	public static boolean validatePhoneAndPassword(String phone, String password) {
		if (TextUtils.isEmpty(phone)) {
			showShortToast("手机号码不能为空！");
			return false;
		} else if (TextUtils.isEmpty(password)) {
			showShortToast("密码不能为空！");
			return false;
		} else {
			// The pattern needs exactly 11 characters: a leading 1, one character from the
			// bracketed set, then nine digits.
			Pattern pattern = Pattern.compile("^[1][3|4|7|5|8]{1}[0-9]{9}$");// 匹配电话号码
			Matcher phoneMatcher = pattern.matcher(phone);
			if (!phoneMatcher.find()) {
				showShortToast("手机号码不合法！");
				return false;
			} else {
				// Length limits are inclusive, so 6 and 16 characters both pass.
				if (password.length() < 6 || password.length() > 16) {
					showShortToast("密码只能是6-16位！");
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Phone format checking is delegated to AppUtils.isValidPhone, not to the pattern used in
	 * validatePhoneAndPassword.
	 */
	public static boolean validatePhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			showShortToast("手机号码不能为空");
			return false;
		} else {
			if (!AppUtils.isValidPhone(phone)) {
				showShortToast("手机号码不合法");
				return false;
			} else {
				return true;
			}
		}
	}

	// 验证码验证
	public static boolean validateVerifyCode(String code, String compareString) {
		if (TextUtils.isEmpty(code)) {
			showShortToast("验证码不能为空");
			return false;
		} else {
			if (code.length() != 6) {
				showShortToast("验证码只能是6位!");
				return false;
			} else {
				if (!AppUtils.md5(code).equals(compareString)) {
					showShortToast("验证码错误，请重新输入!");
					return false;
				} else {
					return true;
				}
			}
		}
	}

	// 获取颜色
	public static int getColor2(int resourceId) {
		return GKApplication.getInstance().getResources().getColor(resourceId);
	}

	// 获取字符串
	public static String getString2(int resourceId) {
		return GKApplication.getInstance().getResources().getString(resourceId);
	}

	// 获取字符串数组
	public static String[] getStringArray2(int resourceId) {
		return GKApplication.getInstance().getResources().getStringArray(resourceId);
	}

	// 获取尺寸int
	public static int getDimensionInt(int resourceId) {
		// Truncates the pixel dimension, so 10.7px becomes 10.
		return (int) GKApplication.getInstance().getResources().getDimension(resourceId);
	}

	public static Drawable getDrawable2(int resourceId) {
		return GKApplication.getInstance().getResources().getDrawable(resourceId);
	}

	public static Resources getResources2() {
		return GKApplication.getInstance().getResources();
	}

	/**
	 * Compares exact strings, so "01" or " 1" falls back to the default, which is the same icon as
	 * "1".
	 */
	public static int getConstellationIconRes(String constellation) {
		int resId = R.drawable.xingzuo01;
		// 1-水瓶座 2-双鱼座 3-白羊座 4-金牛座 5-双子座 6-巨蟹座
		// 7-狮子座 8-处女座 9-天秤座 10-天蝎座 11-射手座 12-摩羯座
		if ("1".equals(constellation)) {
			resId = R.drawable.xingzuo01;
		} else if ("2".equals(constellation)) {
			resId = R.drawable.xingzuo02;
		} else if ("3".equals(constellation)) {
			resId = R.drawable.xingzuo03;
		} else if ("4".equals(constellation)) {
			resId = R.drawable.xingzuo04;
		} else if ("5".equals(constellation)) {
			resId = R.drawable.xingzuo05;
		} else if ("6".equals(constellation)) {
			resId = R.drawable.xingzuo06;
		} else if ("7".equals(constellation)) {
			resId = R.drawable.xingzuo07;
		} else if ("8".equals(constellation)) {
			resId = R.drawable.xingzuo08;
		} else if ("9".equals(constellation)) {
			resId = R.drawable.xingzuo09;
		} else if ("10".equals(constellation)) {
			resId = R.drawable.xingzuo10;
		} else if ("11".equals(constellation)) {
			resId = R.drawable.xingzuo11;
		} else if ("12".equals(constellation)) {
			resId = R.drawable.xingzuo12;
		}
		return resId;
	}

	/**
	 * Each array entry must have the form "code,description". Only the text between the first and
	 * second comma is returned. Returns null for an empty code or when no entry matches.
	 */
	public static String getAreaDescription(String areaCode) {
		String desc = null;
		if (!TextUtils.isEmpty(areaCode)) {
			for (String areaInfo : CommonUtils.getStringArray2(R.array.area_infos_desc)) {
				if (areaCode.equals(areaInfo.split(",")[0])) {
					desc = areaInfo.split(",")[1];
					break;
				}
			}
		}
		return desc;
	}

	// 获取星座期描述
	public static String getConstellationDescription(String constellationId) {
		String desc = null;
		String constellation = getConstellation(constellationId);
		for (String xingzuo : CommonUtils.getStringArray2(R.array.xingzuo_infos_desc)) {
			if (constellation.equals(xingzuo.split(",")[0])) {
				desc = xingzuo.split(",")[1];
				break;
			}
		}
		return desc;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String passThrough(String keyString) {
		return keyString;
	}

	/**
	 * Uses the absolute difference and a strict bound: a gap of 299,999 ms returns true, while
	 * 300,000 ms returns false.
	 */
	public static boolean isWithinFiveMinutes(long time1, long time2) {
		long diff = (time1 - time2) > 0 ? time1 - time2 : time2 - time1;
		return diff < 5 * 60 * 1000 ? true : false;
	}

	/**
	 * Builds the bounds of the current day in the default time zone, from 00:00:00.000 to
	 * 23:59:59.999, and tests the time strictly between them. A timestamp exactly at either bound
	 * counts as not today.
	 */
	private static boolean isToday(long date) {
		long compare1;
		long compare2;
		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss S";

		Calendar calendarStart = Calendar.getInstance();
		calendarStart.set(Calendar.HOUR_OF_DAY, 0);
		calendarStart.set(Calendar.MINUTE, 0);
		calendarStart.set(Calendar.SECOND, 0);
		calendarStart.set(Calendar.MILLISECOND, 0);
		Date startDate = calendarStart.getTime();
		compare1 = startDate.getTime();
		SimpleDateFormat dfs = new SimpleDateFormat(DATE_FORMAT);
		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
		calendarEnd.set(Calendar.MINUTE, 59);
		calendarEnd.set(Calendar.SECOND, 59);
		calendarEnd.set(Calendar.MILLISECOND, 999);
		Date endDate = calendarEnd.getTime();
		compare2 = endDate.getTime();

		boolean isToday = false;
		TimeInfo ti = new TimeInfo();
		ti.setStartTime(compare1);
		ti.setEndTime(compare2);
		if (date > ti.getStartTime() && date < ti.getEndTime()) {
			isToday = true;
		}

		return isToday;
	}

	/**
	 * Today's times show only hour and minute. Any other day adds year, month and day in Chinese
	 * date form.
	 */
	public static String formatTime(Date date) {
		DateFormat formatter = null;
		if (isToday(date.getTime())) {
			formatter = new SimpleDateFormat("HH:mm", Locale.CHINESE);
		} else {
			formatter = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINESE);
		}
		return formatter.format(date);
	}

	/**
	 * Matches the exact strings "1" to "28". Anything else, including null or empty, returns 0, so
	 * callers must treat 0 as "no seal" before setting a resource.
	 */
	public static int getSealRes(String seal_number) {
		int sealResId = 0;
		if (!TextUtils.isEmpty(seal_number)) {
			switch (seal_number) {
				case "1":
					sealResId = R.drawable.icon_post_seal_one;
					break;
				case "2":
					sealResId = R.drawable.icon_post_seal_two;
					break;
				case "3":
					sealResId = R.drawable.icon_post_seal_three;
					break;
				case "4":
					sealResId = R.drawable.icon_post_seal_four;
					break;
				case "5":
					sealResId = R.drawable.icon_post_seal_five;
					break;
				case "6":
					sealResId = R.drawable.icon_post_seal_six;
					break;
				case "7":
					sealResId = R.drawable.icon_post_seal_seven;
					break;
				case "8":
					sealResId = R.drawable.icon_post_seal_eight;
					break;
				case "9":
					sealResId = R.drawable.icon_post_seal_nine;
					break;
				case "10":
					sealResId = R.drawable.icon_post_seal_ten;
					break;
				case "11":
					sealResId = R.drawable.icon_post_seal_eleven;
					break;
				case "12":
					sealResId = R.drawable.icon_post_seal_twelve;
					break;
				case "13":
					sealResId = R.drawable.icon_post_seal_thirteen;
					break;
				case "14":
					sealResId = R.drawable.icon_post_seal_fourteen;
					break;
				case "15":
					sealResId = R.drawable.icon_post_seal_fifteen;
					break;
				case "16":
					sealResId = R.drawable.icon_post_seal_sixteen;
					break;
				case "17":
					sealResId = R.drawable.icon_post_seal_senventeen;
					break;
				case "18":
					sealResId = R.drawable.icon_post_seal_eighteen;
					break;
				case "19":
					sealResId = R.drawable.icon_post_seal_19;
					break;
				case "20":
					sealResId = R.drawable.icon_post_seal_20;
					break;
				case "21":
					sealResId = R.drawable.icon_post_seal_21;
					break;
				case "22":
					sealResId = R.drawable.icon_post_seal_22;
					break;
				case "23":
					sealResId = R.drawable.icon_post_seal_23;
					break;
				case "24":
					sealResId = R.drawable.icon_post_seal_24;
					break;
				case "25":
					sealResId = R.drawable.icon_post_seal_25;
					break;
				case "26":
					sealResId = R.drawable.icon_post_seal_26;
					break;
				case "27":
					sealResId = R.drawable.icon_post_seal_27;
					break;
				case "28":
					sealResId = R.drawable.icon_post_seal_28;
					break;
			}
		}
		return sealResId;
	}

	/**
	 * An admin role takes priority and clears the click listener. Otherwise the first vip_info
	 * entry decides: level "1" shows "VIP" and level "100" shows "SVIP", both clickable with the
	 * given listener. No VIP info hides the view. infoModelNew must not be null.
	 */
	public static void applyRoleBadge(TextView imageView, UserInfoModelNew infoModelNew, View.OnClickListener onClickListener) {
		if ("1".equals(infoModelNew.role_acl)) {
			imageView.setTextColor(Color.WHITE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setText("管理员");
			imageView.setOnClickListener(null);
			imageView.setBackgroundResource(R.drawable.round_role_manager);
		} else {
			// For a level other than "1" or "100", the view is made visible with white text, but
			// its text, background and listener are left as they were.
			if (!AppUtils.isEmpty(infoModelNew.vip_info)) {
				imageView.setTextColor(Color.WHITE);
				imageView.setVisibility(View.VISIBLE);
				String vipLevel = infoModelNew.vip_info.get(0).vip_level;
				if ("1".equals(vipLevel)) {
					imageView.setBackgroundResource(R.drawable.round_red_fd5d84);
					imageView.setText("VIP");
					imageView.setOnClickListener(onClickListener);
				} else if ("100".equals(vipLevel)) {
					imageView.setBackgroundResource(R.drawable.round_red_fd5d84);
					imageView.setText("SVIP");
					imageView.setOnClickListener(onClickListener);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the channel value from the app's manifest meta-data. Only "c360" has an icon; every
	 * other channel, or a missing value, returns 0.
	 */
	public static int getChannelIconRes() {
		int resId = 0;
		String umeng_channel = AppUtils.getMetaDataValue("UMENG_CHANNEL");
		if (umeng_channel != null) {
			switch (umeng_channel) {
				case "c360":
					resId = R.drawable.icon_channel_360;
					break;
			}
		}

		return resId;
	}

	public static int getSubjectIconRes(String subjectId) {
		int idRes = R.drawable.ic_tiku_zz;
		// Switching on a String throws NullPointerException for null, so subjectId must be
		// non-null. IDs "1" and "2" share one icon, and unknown IDs keep the default icon.
		switch (subjectId) {
			case "1":
			case "2":
				idRes = R.drawable.ic_tiku_sx;
				break;
			case "3":
				idRes = R.drawable.ic_tiku_yw;
				break;
			case "4":
				idRes = R.drawable.ic_tiku_yy;
				break;
			case "5":
				idRes = R.drawable.ic_tiku_wl;
				break;
			case "6":
				idRes = R.drawable.ic_tiku_hx;
				break;
			case "7":
				idRes = R.drawable.ic_tiku_sw;
				break;
			case "8":
				idRes = R.drawable.ic_tiku_ls;
				break;
			case "9":
				idRes = R.drawable.ic_tiku_dl;
				break;
		}
		return idRes;
	}

	/**
	 * Role "2" wins over any VIP level. Otherwise the first vip_info entry picks the VIP or SVIP
	 * icon and text colour. tvReviewer is optional and is skipped when null.
	 */
	public static void applyUserRoleIcon(ImageView ivUserRole, TextView tvReviewer, UserInfoModelNew newUserInfo, int goodRankMineColor) {
		if ("2".equals(newUserInfo.role)) {
			if (tvReviewer != null) {
				tvReviewer.setTextColor(goodRankMineColor);
			}
			ivUserRole.setVisibility(View.VISIBLE);
			ivUserRole.setImageResource(R.drawable.ic_teacher_border);
		} else if (!AppUtils.isEmpty(newUserInfo.vip_info)) {
			// A VIP level other than "1" or "100" leaves both views unchanged.
			String vipLevel = newUserInfo.vip_info.get(0).vip_level;
			if ("1".equals(vipLevel)) {
				ivUserRole.setVisibility(View.VISIBLE);
				ivUserRole.setImageResource(R.drawable.ic_vip);
				if (tvReviewer != null) {
					tvReviewer.setTextColor(CommonUtils.getColor2(R.color.text_vip));
				}
			} else if ("100".equals(vipLevel)) {
				if (tvReviewer != null) {
					tvReviewer.setTextColor(CommonUtils.getColor2(R.color.text_svip));
				}
				ivUserRole.setVisibility(View.VISIBLE);
				ivUserRole.setImageResource(R.drawable.ic_svip);
			}
		} else {
			ivUserRole.setVisibility(View.GONE);
			if (tvReviewer != null) {
				tvReviewer.setTextColor(goodRankMineColor);
			}
		}
	}

	/**
	 * Uses the community "mine" colour for the teacher and no-VIP cases.
	 */
	public static void applyUserRoleIcon(ImageView ivUserRole, TextView tvReviewer, UserInfoModelNew newUserInfo) {
		applyUserRoleIcon(ivUserRole, tvReviewer, newUserInfo, getColor2(R.color.community_good_rank_mine_color));
	}

	/**
	 * 结束列表控件的刷新或加载更多状态
	 */
	public static void stopSwipeLoading(SwipeToLoadLayout swipeToLoadLayout) {
		// Clears only one state per call, and refreshing takes precedence. If both flags were set,
		// the load-more state stays on until a second call.
		if (swipeToLoadLayout.isRefreshing()) {
			swipeToLoadLayout.setRefreshing(false);
		} else if (swipeToLoadLayout.isLoadingMore()) {
			swipeToLoadLayout.setLoadingMore(false);
		}
	}

	/**
	 * 将环信内容转化为需要的基本类型
	 * 
	 * @param strType
	 *            内容前缀类型
	 * @param strData
	 *            环信发送的内容
	 * @return 需要的基本数据
	 */
	public static String[] parseHuanxinParams(String strType, String strData) {
		String[] params = null;
		if (!TextUtils.isEmpty(strData)) {
			// 去掉类型前缀及其后的分隔符,再按#拆分
			String tempString = strData.substring(strType.length() + 1);
			LogUtils.debug("getHuanxinParms", "text  " + tempString);
			// Text without "#" returns null rather than a one-element array, so callers must
			// handle null even for non-empty data.
			if (tempString.contains("#")) {
				params = tempString.split("#");
			}
		}
		return params;
	}

	/**
	 * Types 1–5 map to notification strings; any other type returns an empty string.
	 */
	public static String getNotifyTypeText(int type, String beizhu) {
		String remindText = "";
		if (type >= 0) {
			if (type == 1) {
				remindText = getString2(R.string.user_message_notify_reply);
			} else if (type == 2) {
				remindText = getString2(R.string.user_message_notify_good);
			} else if (type == 3) {
				remindText = getString2(R.string.user_message_notify_seeme);
			} else if (type == 4) {
				remindText = getString2(R.string.user_message_notify_system);
			} else if (type == 5) {
				remindText = getString2(R.string.user_message_notify_fans);
			}
		}
		return remindText;
	}

	public static void toggleAnimation(ImageView imageView, boolean isStart) {
		AnimationDrawable animationDrawable = null;
		try {
			// A drawable that is not an AnimationDrawable fails the cast. The view is then hidden
			// and nothing is started.
			animationDrawable = (AnimationDrawable) imageView.getDrawable();
		} catch (Exception e) {
			imageView.setVisibility(View.GONE);
			return;
		}
		// Starting makes the view visible first so the first frame is seen; stopping hides it
		// afterwards. Each branch acts only when the running state actually changes, so repeated
		// calls do nothing.
		if (isStart) {
			if (!animationDrawable.isRunning()) {
				if (imageView.getVisibility() != View.VISIBLE) {
					imageView.setVisibility(View.VISIBLE);
				}
				animationDrawable.start();
			}
		} else {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				if (imageView.getVisibility() != View.GONE) {
					imageView.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Colours every non-overlapping occurrence of the keyword. Pattern.quote makes characters such
	 * as "." or "+" match literally. Example: "abab" with key "ab" gets spans over [0,2) and
	 * [2,4). Empty text or an empty key returns the text without spans.
	 */
	public static SpannableStringBuilder highlightKeyword(String allText, String keyString, int highlightColor) {
		SpannableStringBuilder spannable;
		if (TextUtils.isEmpty(allText)) {
			spannable = new SpannableStringBuilder(allText);
		} else if (TextUtils.isEmpty(keyString)) {
			spannable = new SpannableStringBuilder(allText);
		} else {
			spannable = new SpannableStringBuilder(allText);
			Pattern p = Pattern.compile(Pattern.quote(keyString));
			Matcher m = p.matcher(allText);
			while (m.find()) {
				int start = m.start();
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
				if (start != -1) {
					spannable.setSpan(colorSpan, start, start + keyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return spannable;
	}

	/**
	 * Click target used by linkifyText. It holds the Context it was created with so a tap can
	 * start BrowserActivity with the link in the "BROWSER_URL_INFO" extra and share type 0.
	 */
	private static class BrowserLinkSpan extends ClickableSpan {
		private String url;
		private Context context;

		BrowserLinkSpan(Context context, String url) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("BROWSER_URL_INFO", url);
				intent.putExtra("SHARE_OPT_TYPE", 0);
				context.startActivity(intent);
			} else {
				showShortToast(R.string.info_loaddata_error);
			}
		}
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" text into the Chinese "yyyy年MM月dd日 HH:mm" form. Empty or
	 * unparsable input returns an empty string.
	 */
	public static String formatDateTime(String strDate) {
		if (TextUtils.isEmpty(strDate)) {
			return "";
		} else {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date create_time_date;
			try {
				create_time_date = dateTimeFormat.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}
			if (create_time_date == null) {
				return "";
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			return dateFormat.format(create_time_date);
		}

	}

	/**
	 * Shows the full start date and time, then "-", then only the end's hour and minute. An
	 * unparsable end still returns the start part followed by a bare "-". An empty or unparsable
	 * start returns an empty string.
	 */
	public static String formatDateWithTime(String strStartDate, String strEndDate) {
		if (TextUtils.isEmpty(strStartDate)) {
			return "";
		} else {
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startDate;
			try {
				startDate = dateTimeFormat.parse(strStartDate);
			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}
			if (startDate == null) {
				return "";
			}
			SimpleDateFormat tempFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date endDate;
			try {
				endDate = dateFormat.parse(strEndDate);
			} catch (ParseException e) {
				e.printStackTrace();
				endDate = null;
			}
			String strEndDateText = "";
			if (endDate != null) {
				SimpleDateFormat tempEndFormat = new SimpleDateFormat("HH:mm");
				strEndDateText = tempEndFormat.format(endDate);
			}
			return tempFormat.format(startDate) + "-" + strEndDateText;
		}

	}

	// 价格显示(分为单位)
	public static String formatPrice(String retailPriceString) {
		String retail_price = "0";
		if (!TextUtils.isEmpty(retailPriceString)) {
			retail_price = formatYuanAmount(Float.parseFloat(retailPriceString));
		}
		return "¥" + retail_price;
	}

	// 价格显示(元为单位)
	public static String formatPriceCents(String retailPriceString) {
		if (isZeroOrEmpty(retailPriceString)) {
			return "";
		}
		String retail_price = "0";
		if (!TextUtils.isEmpty(retailPriceString)) {
			retail_price = formatYuanAmount(Math.round(Float.parseFloat(retailPriceString) * 100));
		}
		return "¥" + retail_price;
	}

	/**
	 * 将以分为单位的金额转为以元为单位的文本,最多保留一位小数
	 * 
	 * @param amount
	 *            分为单位
	 */
	private static String formatYuanAmount(float amount) {
		// Works in whole tenths of a yuan. Below 10 tenths it prints "0" or "0.x": 50 cents gives
		// 5, so "0.5", and 9 cents gives 0, so "0". Larger values print the yuan part plus one
		// decimal only when that decimal is non-zero.
		int temp = (int) (amount / 10f);
		String balanceText;
		if (temp < 10) {
			if (temp == 0) {
				balanceText = "0";
			} else {
				balanceText = "0." + temp;
			}
		} else {
			int tenths = temp % 10;
			int yuan = temp / 10;
			if (tenths > 0) {
				balanceText = yuan + "." + tenths;
			} else {
				balanceText = yuan + "";
			}
		}
		return balanceText;
	}

	public static String formatDuration(long time) {
		// Treats the value as epoch milliseconds in the default time zone; adding 500 rounds to
		// the nearest second, so 65,499 ms prints "01:05". With no hour field, a duration of one
		// hour or more wraps back to "00:..".
		return new SimpleDateFormat("mm:ss").format(time + 500);
	}

	public static String formatSeconds(int seconds) {
		// The input is milliseconds, rounded to the nearest second. 65,499 becomes 65 seconds and
		// prints 1'05''. The seconds part is zero-padded, but the minutes part is not.
		seconds = (seconds + 500) / 1000;
		int second = seconds % 60;
		int minute = seconds / 60;
		StringBuffer sb = new StringBuffer();
		sb.append(minute).append("'");
		if (second < 10) {
			sb.append("0");
		}
		sb.append(second);
		sb.append("''");
		return sb.toString();
	}

	/** dataString == null || dataString = "" 或 "0" 或 "0.0..." */
	public static boolean isZeroOrEmpty(String dataString) {
		// Any text starting with "0.0" counts, so "0.00" is zero while "0.5" and "00" are not.
		return TextUtils.isEmpty(dataString) || "0".equals(dataString) || dataString.startsWith("0.0");
	}

	public static String getGenderText(String gender) {
		// Anything other than "1", including null, gives the second label.
		return "1".equals(gender) ? "男" : "女";
	}

	public static String getSubjectTypeText(String type) {
		// Anything other than "1", including null, gives the second label.
		return "1".equals(type) ? "文科" : "理科";
	}

	public static Drawable getDrawableWithBounds(int resId) {
		Drawable drawable = getResources2().getDrawable(resId);
		// Sets bounds to the intrinsic size, because compound drawables and spans draw nothing
		// until their bounds are set.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

}
