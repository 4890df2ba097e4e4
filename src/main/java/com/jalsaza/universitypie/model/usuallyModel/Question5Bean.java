/*
 * Records one exam question answer: the user's answer, the correct answer, the ids of the
 * question, paper and parent, and the question's position indexes. Instances can be logged through
 * toString and passed between Android components as a Parcelable. writeToParcel and the CREATOR's
 * createFromParcel must agree on a single field order.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import android.os.Parcel;
import android.os.Parcelable;

public class Question5Bean implements Parcelable {
    public String user_id;
    public String question_id;
    public String paper_id;
    public String answer_my; //用户给出的答案
    public String answer_correct;//正确答案
    public String parent_id;
    public int parent_index;
    public int question_index;
    public String is_multi;
    public int child_index_in_parent;
    public String showType;
    public String qType; //问题类型

    @Override
    public String toString() {
        return "Question5Bean{" +
                "user_id='" + user_id + '\'' +
                ", question_id='" + question_id + '\'' +
                ", paper_id='" + paper_id + '\'' +
                ", answer_my='" + answer_my + '\'' +
                ", answer_correct='" + answer_correct + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", parent_index=" + parent_index +
                ", question_index=" + question_index +
                ", is_multi=" + is_multi +
                ", child_index_in_parent=" + child_index_in_parent +
                ", showType=" + showType +
                ", qType=" + qType +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field crosses a parcel; createFromParcel reads them back in this order.
        dest.writeString(user_id);
        dest.writeString(question_id);
        // The parcel order differs from the declaration order: answer_my and answer_correct are
        // written before paper_id, so the third string written is answer_my.
        dest.writeString(answer_my);
        dest.writeString(answer_correct);
        dest.writeString(paper_id);
        dest.writeString(parent_id);
        // Ints and strings alternate from here on; reading a string where an int was written would
        // misalign every later field.
        dest.writeInt(parent_index);
        dest.writeInt(question_index);
        dest.writeString(is_multi);
        dest.writeInt(child_index_in_parent);
        dest.writeString(showType);
        dest.writeString(qType);
    }
    public static final Parcelable.Creator<Question5Bean> CREATOR = new Parcelable.Creator<Question5Bean>() {
        @Override
        public Question5Bean[] newArray(int size) {
            // Allocates an empty array of the requested size for the platform to fill.
            return new Question5Bean[size];
        }
        @Override
        public Question5Bean createFromParcel(Parcel in) {
            // Reads the fields in the order they were written. A new parceled field must be
            // added at the same position on both sides.
            Question5Bean question5Bean = new Question5Bean();//创建bean对象，然后给各个变量赋值
            question5Bean.user_id = in.readString();
            question5Bean.question_id = in.readString();
            question5Bean.answer_my = in.readString();
            question5Bean.answer_correct  = in.readString();
            // paper_id is read as the fifth value, after answer_correct, which matches
            // writeToParcel rather than the declared field order.
            question5Bean.paper_id = in.readString();
            question5Bean.parent_id = in.readString();
            question5Bean.parent_index = in.readInt();
            question5Bean.question_index = in.readInt();
            question5Bean.is_multi = in.readString();
            question5Bean.child_index_in_parent = in.readInt();
            question5Bean.showType = in.readString();
            question5Bean.qType = in.readString();
            return question5Bean;
        }
    };
}
