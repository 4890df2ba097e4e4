/*
 * Shows a poll of up to four options: before the user has voted, the option texts are clickable
 * and the bars and percentages are hidden; afterwards each shown option gets a percentage and a
 * bar. setVoteData stores the model, the chosen index and a listener, then renderVote lays out the
 * rows. A click goes through onClick to submitVote, which posts the vote; when the server answers
 * state "1" the local counts are bumped, a "vote" event goes out on EventBus, and
 * updateResultViews redraws the bars and tells the listener.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel.VoteResult;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 投票结果视图
 */
public class VoteResultView extends LinearLayout implements
		android.view.View.OnClickListener {

	/** 显示数据的组件 */
	private BarChartView barChart1, barChart2, barChart3, barChart4;
	private TextView voteText1, voteText2, voteText3, voteText4;
	private TextView voteNum1, voteNum2, voteNum3, voteNum4;
	/**
	 * The visibility renderVote gives optionFrame3 and optionFrame4 is read back later to decide
	 * how many result rows to fill.
	 */
	private View divider2, divider3, optionFrame3, optionFrame4;
	/** 投票的数据模型 */
	private VoteResult voteResult;
	/** 选中项的下标，-1表示还未投票；选项0：1；选项1：2……，以此类推 */
	private int selectedIndex;
	/** 选项数量 */
	private int optionCount;

	/** 回调接口 */
	private VoteListener listener;

	/** 视图监听器 */
	public interface VoteListener {
		/**
		 * 投票视图数据更新监听器
		 * 
		 * @param voteResult
		 *            定案的投票数据模型
		 * @param newVoteIndex
		 *            新的投票选项下标：-1表示还未投票；选项0：1；选项1：2……，以此类推
		 */
		public void onVoteChanged(VoteResult voteResult, int newVoteIndex);
	}

	/**
	 * 设置数据
	 * 
	 * @param voteResult
	 *            投票数据模型
	 * @param selectedIndex
	 *            投票选择下标：-1表示还未投票；选项0：1；选项1：2……，以此类推
	 * @param voteListener
	 *            回调对象
	 */
	public void setVoteData(VoteResult voteResult, int selectedIndex,
			VoteListener voteListener) {
		this.voteResult = voteResult;
		this.selectedIndex = selectedIndex;
		this.listener = voteListener;

		renderVote();
	}

	/**
	 * 更新/渲染选项视图
	 */
	private void renderVote() {
		// This early return resets nothing, so the views keep whatever an earlier call rendered.
		if (voteResult == null || AppUtils.isEmpty(voteResult.res_content)) {
			return;
		}
		optionCount = voteResult.item_content.size();
		// Any count other than 2 or 3, including more than 4, takes the default branch and shows
		// all four rows; at least two item_content entries are needed, since items 0 and 1 are
		// read below.
		switch (optionCount) {
		case 2:
			optionFrame3.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			optionFrame4.setVisibility(View.GONE);
			break;
		case 3:
			optionFrame3.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.GONE);
			optionFrame4.setVisibility(View.GONE);
			break;
		default:
			optionFrame3.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.VISIBLE);
			optionFrame4.setVisibility(View.VISIBLE);
			break;
		}
		Spannable vote1 = EmojiUtils.buildEmojiText(
				voteResult.item_content.get(0), false);
		Spannable vote2 = EmojiUtils.buildEmojiText(
				voteResult.item_content.get(1), false);
		voteText1.setText(vote1);
		voteText2.setText(vote2);
		if (optionCount > 2) {
			Spannable vote3 = EmojiUtils.buildEmojiText(
					voteResult.item_content.get(2), false);
			voteText3.setText(vote3);
		}
		if (optionCount > 3) {
			Spannable vote4 = EmojiUtils.buildEmojiText(
					voteResult.item_content.get(3), false);
			voteText4.setText(vote4);
		}

		// Before voting, only the texts of shown options get this view as click listener; onClick
		// tells them apart by id.
		if (selectedIndex < 0) {
			// 未选择选项
			barChart1.setVisibility(View.GONE);
			barChart2.setVisibility(View.GONE);
			barChart3.setVisibility(View.GONE);
			barChart4.setVisibility(View.GONE);
			voteNum1.setVisibility(View.GONE);
			voteNum2.setVisibility(View.GONE);
			voteNum3.setVisibility(View.GONE);
			voteNum4.setVisibility(View.GONE);

			voteText1.setOnClickListener(this);
			voteText1.setTextColor(CommonUtils.getColor2(R.color.color_43BAED));
			voteText2.setTextColor(CommonUtils.getColor2(R.color.color_43BAED));
			voteText2.setOnClickListener(this);
			if (optionCount > 2) {
				voteText3.setTextColor(CommonUtils
						.getColor2(R.color.color_43BAED));
				voteText3.setOnClickListener(this);
			}
			if (optionCount > 3) {
				voteText4.setTextColor(CommonUtils
						.getColor2(R.color.color_43BAED));
				voteText4.setOnClickListener(this);
			}
		} else {
			// 已选择选项，更新视图
			int percent_1 = Math.round(voteResult.res_content.get(0) * 100
					/ voteResult.total_num);// 选项一
			// 选项一
			showOptionResult(selectedIndex == 0, percent_1, barChart1,
					voteNum1, voteText1);
			// With exactly two options the second takes 100 - percent_1, so the figures add to
			// 100: counts 1 and 2 of 3 give 33 and 67.
			int percent_2; // 选项二
			if (optionCount == 2) {
				percent_2 = 100 - percent_1;
			} else {
				percent_2 = Math.round(voteResult.res_content.get(1) * 100
						/ voteResult.total_num);
			}
			showOptionResult(selectedIndex == 1, percent_2, barChart2,
					voteNum2, voteText2);
			// Frame visibility from the switch stands for the option count here; with three
			// options the third takes the remainder, with four the fourth does, e.g. counts 1, 1,
			// 1, 1 of 4 give 25 each.
			if (optionFrame3.getVisibility() == View.VISIBLE) {
				int percent_3; // 选项三
				if (optionCount == 3) {
					percent_3 = 100 - percent_1 - percent_2;
				} else {
					percent_3 = Math.round(voteResult.res_content.get(2) * 100
							/ voteResult.total_num);
				}
				showOptionResult(selectedIndex == 2, percent_3, barChart3,
						voteNum3, voteText3);
				if (optionFrame4.getVisibility() == View.VISIBLE) {
					// 选项四
					int percent_4 = 100 - percent_1 - percent_2 - percent_3;
					showOptionResult(selectedIndex == 3, percent_4, barChart4,
							voteNum4, voteText4);
				}
			}
		}
	}

	public VoteResultView(Context context) {
		this(context, null);
	}

	public VoteResultView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The views are bound here, before any setVoteData call, since renderVote uses them
		// without null checks.
		View view = inflate(context, R.layout.item_vote_detail, this);
		bindViews(view);
	}

	private void bindViews(View view) {
		barChart1 = (BarChartView) view.findViewById(R.id.bcv_nums01);
		voteText1 = (TextView) view.findViewById(R.id.tv_vote_text01);
		divider2 = view.findViewById(R.id.view_line02);
		barChart2 = (BarChartView) view.findViewById(R.id.bcv_nums02);
		voteText2 = (TextView) view.findViewById(R.id.tv_vote_text02);
		divider3 = view.findViewById(R.id.view_line03);
		optionFrame3 = view.findViewById(R.id.fl_vote_3);
		optionFrame4 = view.findViewById(R.id.fl_vote_4);

		barChart3 = (BarChartView) view.findViewById(R.id.bcv_nums03);
		voteText3 = (TextView) view.findViewById(R.id.tv_vote_text03);
		barChart4 = (BarChartView) view.findViewById(R.id.bcv_nums04);
		voteText4 = (TextView) view.findViewById(R.id.tv_vote_text04);

		voteNum1 = (TextView) view.findViewById(R.id.tv_vote_nums01);
		voteNum2 = (TextView) view.findViewById(R.id.tv_vote_nums02);
		voteNum3 = (TextView) view.findViewById(R.id.tv_vote_nums03);
		voteNum4 = (TextView) view.findViewById(R.id.tv_vote_nums04);
	}

	@Override
	public void onClick(View v) {
		// A visible first bar means results are already shown, so a voted poll ignores further
		// clicks; without data there is no post id to send.
		if (barChart1.getVisibility() == View.VISIBLE || voteResult == null) {
			return;
		}
		// The default branch covers tv_vote_text01, the first option.
		int option = 0;
		switch (v.getId()) {
		case R.id.tv_vote_text02:
			option = 1;
			break;
		case R.id.tv_vote_text03:
			option = 2;
			break;
		case R.id.tv_vote_text04:
			option = 3;
			break;
		default:
			option = 0;
			break;
		}
		submitVote(option);
	}

	/**
	 * 提交投票数据
	 * 
	 * @param option
	 *            选项下标：选项一为0
	 */
	private void submitVote(final int option) {
		// The analytics event is recorded before the request, so it counts attempts whether or not
		// the vote succeeds.
		MobclickAgent.onEvent(getContext(), "option_toupiao");
		UserInfoModelNew userInfo = AppPrefs.getUserInfo();
		Map<String, String> map = new ArrayMap<String, String>();
		map.put("uid", userInfo.user_id);
		map.put("gkptoken", AppUtils.getUserToken(userInfo.user_id));

		map.put("pid", voteResult.post_id);
		// inum carries the 0-based option index as text, e.g. "1" for the second option.
		map.put("inum", Integer.toString(option));

		RequestManager requestManager = RequestManager.getInstance();
		String url = UrlConstants.postVoteUrl;

		ResponseCallback2 callback = new ResponseCallback2() {
			@Override
			public void onSuccess(String response) {
				StringResponseModel bean = RequestManager.getInstance().fromJson(response,
						StringResponseModel.class);
				// Any other reply or a null parse leaves counts and views unchanged, and the first
				// bar stays hidden, so clicks stay active for another try.
				if (bean != null && "1".equals(bean.state)) {
					// The shared model is changed in place, so the caller of setVoteData sees the
					// new counts: counts 3 and 1 of 4 with the second option chosen become 3 and 2
					// of 5, giving 60% and 40%.
					selectedIndex = option;
					voteResult.total_num += 1;
					Integer num = voteResult.res_content.get(selectedIndex);
					voteResult.res_content.set(selectedIndex, num + 1);
					// A plain "vote" string is posted on the default EventBus; it carries no vote
					// data.
					de.greenrobot.event.EventBus.getDefault().post("vote");
					updateResultViews();
				}
			}
		};
		requestManager.post(url, map, callback);
	}

	/**
	 * 更新数据视图
	 */
	private void updateResultViews() {
		// The listener is told before the bars are redrawn and receives the same voteResult object
		// that was just changed.
		if (listener != null) {
			listener.onVoteChanged(voteResult, selectedIndex);
		}
		// 选项一
		int percent_1 = Math.round(voteResult.res_content.get(0) * 100
				/ voteResult.total_num);
		// Mirrors the results branch of renderVote, so a change to the percentage rules must be
		// made in both places.
		showOptionResult(selectedIndex == 0, percent_1, barChart1, voteNum1,
				voteText1);
		int percent_2; // 选项二
		if (optionCount == 2) {
			percent_2 = 100 - percent_1;
		} else {
			percent_2 = Math.round(voteResult.res_content.get(1) * 100
					/ voteResult.total_num);
		}
		showOptionResult(selectedIndex == 1, percent_2, barChart2, voteNum2,
				voteText2);

		if (optionFrame3.getVisibility() == View.VISIBLE) {
			int percent_3; // 选项三
			if (optionCount == 3) {
				percent_3 = 100 - percent_1 - percent_2;
			} else {
				percent_3 = Math.round(voteResult.res_content.get(2) * 100
						/ voteResult.total_num);
			}
			showOptionResult(selectedIndex == 2, percent_3, barChart3,
					voteNum3, voteText3);

			if (optionFrame4.getVisibility() == View.VISIBLE) {
				// 选项四
				int percent_4 = 100 - percent_1 - percent_2 - percent_3;
				showOptionResult(selectedIndex == 3, percent_4, barChart4,
						voteNum4, voteText4);
			}
		}
	}

	/**
	 * 更新单条选项数据
	 * 
	 * @param isChecked
	 *            是否为选中项
	 * @param percent
	 *            占比
	 * @param barChart
	 *            柱状图对象
	 * @param voteNum
	 *            百分比显示文本框对象
	 * @param voteText
	 *            选项文本框对象
	 */
	private void showOptionResult(boolean isChecked, int percent,
			BarChartView barChart, TextView voteNum, TextView voteText) {
		// Making barChart1 visible here is what blocks further clicks in onClick.
		voteNum.setText(percent + "%");
		if (voteNum.getVisibility() != View.VISIBLE) {
			voteNum.setVisibility(View.VISIBLE);
		}
		if (barChart.getVisibility() != View.VISIBLE) {
			barChart.setVisibility(View.VISIBLE);
		}
		// The bar darkens with the share: 40% gives rgb(215, 215, 215) and 100% gives rgb(155,
		// 155, 155); the chosen option instead gets a fixed light blue bar and black text.
		int grey = 255 - percent;
		if (isChecked) {
			voteText.setTextColor(Color.BLACK);
			barChart.setBarValue(percent, Color.rgb(0x61, 0xcf, 0xff));
		} else {
			voteText.setTextColor(CommonUtils.getColor2(R.color.color_43BAED));
			barChart.setBarValue(percent, Color.rgb(grey, grey, grey));
		}
	}

}
