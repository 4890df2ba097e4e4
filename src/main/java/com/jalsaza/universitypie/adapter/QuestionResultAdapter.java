/*
 * RecyclerView adapter for an answer summary. Each row shows a 1-based question number and an
 * unanswered, correct or wrong label, judged by AppUtils. A tap opens
 * ForecastTestPointQuestionActivity2 at that question. The extras depend on questionType: paper
 * mode locates the question by parent and child index, and the other mode uses list position with
 * the knowledge point and question text. All context for those extras comes from the constructor.
 */
package com.jalsaza.universitypie.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ForecastTestPointQuestionActivity2;
import com.jalsaza.universitypie.model.usuallyModel.Question5Bean;
import com.jalsaza.universitypie.utils.AppUtils;

import java.util.List;

/**
 * 答题结果列表：每题一行，显示题号和对错，点击查看该题解析
 */
public class QuestionResultAdapter extends RecyclerView.Adapter<QuestionResultAdapter.ResultHolder> {
    private Activity activity;
    private String questionType;
    private List<Question5Bean> results;
    private String questionText;
    private String paperId;
    private String subjectId;
    private String knowledgePointId;

    public QuestionResultAdapter(Activity activity, String questionType, List<Question5Bean> results, String questionText,
                                 String paperId, String subjectId, String knowledgePointId) {
        this.activity = activity;
        this.questionType = questionType;
        this.results = results;
        this.questionText = questionText;
        this.paperId = paperId;
        this.subjectId = subjectId;
        this.knowledgePointId = knowledgePointId;
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(activity).inflate(R.layout.item_question_result, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        // index is a final copy of position so the anonymous listener can capture it.
        final Question5Bean bean = results.get(position);
        final int index = position;
        // Numbers are 1-based: position 0 shows 第1题.
        holder.numberText.setText("第" + (position + 1) + "题");
        // Answered is checked first, so an unanswered question shows gray 未作答 and is never labeled
        // wrong.
        if (!AppUtils.isQuestionAnswered(bean)) {
            holder.resultText.setText("未作答");
            holder.resultText.setTextColor(activity.getResources().getColor(R.color.text_gray));
        } else if (AppUtils.isQuestionCorrect(bean)) {
            holder.resultText.setText("正确");
            holder.resultText.setTextColor(activity.getResources().getColor(R.color.text_green));
        } else {
            holder.resultText.setText("错误");
            holder.resultText.setTextColor(Color.rgb(245, 81, 80));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ForecastTestPointQuestionActivity2.class);
                intent.putExtra("subjectId", subjectId);
                // For type qt the question is found in the paper by parent_index and
                // child_index_in_parent plus paperid, opened as qtj. Otherwise it is found by list
                // position with kp_id and the question text, opened as qj with qDataType 1.
                if ("qt".equals(questionType)) {
                    intent.putExtra("startindex", bean.parent_index);
                    intent.putExtra("startChildIndex", bean.child_index_in_parent);
                    intent.putExtra("paperid", paperId);
                    intent.putExtra("qType", "qtj");
                } else {
                    intent.putExtra("startindex", index);
                    intent.putExtra("kp_id", knowledgePointId);
                    intent.putExtra("qType", "qj");
                    intent.putExtra("qDataType", 1);
                    intent.putExtra("q5tring", questionText);
                }
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null result list shows no rows instead of failing.
        return results == null ? 0 : results.size();
    }

    /**
     * Holds the number and result labels so binding skips repeated findViewById calls.
     */
    static class ResultHolder extends RecyclerView.ViewHolder {
        TextView numberText;
        TextView resultText;

        ResultHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.tv_question_number);
            resultText = (TextView) itemView.findViewById(R.id.tv_question_result);
        }
    }
}
