/*
 * Lays out a list of Question5Bean items in rows of four numbered cells inside the inflated
 * container and colours each cell by whether AppUtils reports the question as answered. setData
 * stores the list and derives the cell width from the screen width minus 16 dp, then populate
 * rebuilds the rows from scratch. On click, a cell passes its question's parent_index,
 * child_index_in_parent and question_index to the review listener, if one is set.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionReviewListener;
import com.jalsaza.universitypie.model.usuallyModel.Question5Bean;
import com.jalsaza.universitypie.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MyReportGridView2 extends LinearLayout {

	private List<Question5Bean> questions;
	private Context context;
	private int screenWidth, itemWidth, columnCount = 4;
	private LinearLayout gridContainer;
	private String title;

	public MyReportGridView2(Context context) {
		super(context);
		init(context);
	}

	public MyReportGridView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.view_myreport_gridview, this);

		gridContainer = (LinearLayout) findViewById(R.id.myGridView);
	}

	public void setData(List<Question5Bean> questions, String title) {
		screenWidth = AppUtils.getScreenWidth();
		this.title = title;

		this.questions = questions;
		// Example: on a 1080 px screen where 16 dp is 48 px, this gives 1032 px, so each of the
		// four cells is 258 px wide.
		itemWidth = screenWidth - AppUtils.dpToPx(16.0F);
		// A null list or a screen width below 1 leaves the existing rows as they are.
		if (this.questions != null && screenWidth >= 1) {
			populate(this.questions);
		}
	}

	private void populate(List<Question5Bean> questions) {

		// Clearing first makes repeated setData calls replace the rows instead of adding to them.
		gridContainer.removeAllViews();
		if (questions.size() <= columnCount) {
			setOneRowData(questions);
		} else {

			List<Question5Bean> oneRowQuestions = new ArrayList<>();
			// An index that is a multiple of columnCount flushes the pending row and starts a new
			// one, and the last index flushes whatever remains. For 6 questions: i=0 flushes an
			// empty list, which is ignored; i=4 flushes q0–q3; i=5 adds q5 and flushes q4–q5.
			for (int i = 0; i < questions.size(); i++) {
				if (i % columnCount == 0) {

					setOneRowData(oneRowQuestions);
					// Clearing after setOneRowData is fine because the row's views are built from
					// the list during that call.
					oneRowQuestions.clear();
					oneRowQuestions.add(questions.get(i));
					System.out.println(oneRowQuestions.size());
					if ((i == questions.size() - 1)) {
						setOneRowData(oneRowQuestions);
					}
				} else if (i > 0 && i < questions.size() - 1) {

					oneRowQuestions.add(questions.get(i));
				} else if (i == questions.size() - 1) {

					oneRowQuestions.add(questions.get(i));
					setOneRowData(oneRowQuestions);
				}
			}
		}
	}

	private void setOneRowData(List<Question5Bean> rowQuestions) {
		if (rowQuestions != null && rowQuestions.size() > 0) {
			LinearLayout oneRowLayout = new LinearLayout(context);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the container width
			// and wraps its height.
			oneRowLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
			for (int i = 0; i < rowQuestions.size(); i++) {
				Question5Bean question = rowQuestions.get(i);
				View oneView = LayoutInflater.from(context).inflate(R.layout.adapter_forecast_schoolreport_item, null);
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemWidth / columnCount, -2);
				int verticalMargin = AppUtils.dpToPx(10.0F);
				itemLayoutParams.setMargins(0, verticalMargin, 0, verticalMargin);
				oneView.setLayoutParams(itemLayoutParams);
				TextView tvQuestionNum = (TextView) oneView.findViewById(R.id.tvQuestionNum);
				if (!AppUtils.isQuestionAnswered(question)) {
					tvQuestionNum.setBackgroundResource(R.drawable.shape_forecast_commit_gray);
					tvQuestionNum.setTextColor(getResources().getColor(R.color.color_0086ff));
				}else{
					tvQuestionNum.setBackgroundResource(R.drawable.shape_forecast_commit_orange);
					tvQuestionNum.setTextColor(getResources().getColor(R.color.white));
				}

				// question_index is zero-based, so the first question is labelled 1.
				tvQuestionNum.setText(String.valueOf(question.question_index + 1));
				oneView.setOnClickListener(new QuestionClickListener(question));
				oneRowLayout.addView(oneView);
			}
			gridContainer.addView(oneRowLayout);
		}
	}

	class QuestionClickListener implements OnClickListener {
		private Question5Bean question;

		public QuestionClickListener(Question5Bean question) {
			this.question = question;
		}

		@Override
		public void onClick(View v) {
			if (reviewListener != null) {
				reviewListener.onQuestionReview(question.parent_index, question.child_index_in_parent,
						question.question_index);
			}
		}
	}

	private OnQuestionReviewListener reviewListener;

	public void setOnQuestionReviewListener(OnQuestionReviewListener l) {
		reviewListener = l;
	}

}
