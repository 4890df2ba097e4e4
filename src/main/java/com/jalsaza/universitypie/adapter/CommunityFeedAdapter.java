/*
 * Renders a mixed community feed in a RecyclerView by choosing one of six row layouts for each
 * item from its block type and post type. getItemViewType turns each model into a small integer
 * code. onCreateViewHolder inflates the layout for that code into one shared holder class, and
 * onBindViewHolder sends the same code to the matching bind method. The adapter is the click
 * listener for vote images and the vote rows' other-answers links, it is passed to role-badge
 * setup, and it is the checked-change listener for grading radio groups; in each case it gets the
 * item back from the view's tag. Grading, voting and topic refresh write their results into the
 * shared feed models, so a later rebind shows the new state.
 */
package com.jalsaza.universitypie.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BaoZhaoTopicDetailActivity;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.CommunityPreviewPicActivity;
import com.jalsaza.universitypie.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitypie.activity.CommunityVoteDetailActivity;
import com.jalsaza.universitypie.activity.VoteTopicDetailActivity;
import com.jalsaza.universitypie.model.interfaceModel.BaoZhaoResultModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeSubjectModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunitySelectTopicModel;
import com.jalsaza.universitypie.model.interfaceModel.RecommendTopicResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.FeedItemClickListener;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.utils.SubjectClickListener;
import com.jalsaza.universitypie.utils.UserCenterClickListener;
import com.jalsaza.universitypie.widget.CommunityPicture;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.VoteResultView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CommunityFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    /**
     * Used to inflate layouts, to start screens, and as the context for click listeners and share
     * dialogs.
     */
    private Activity activity;
    /**
     * Backing list supplied by the caller. Grade, vote and topic-refresh callbacks change its
     * models in place, and onCheckedChanged uses indexOf on it to find the row to refresh.
     */
    private List<CommunityHomeModel> feeds;
    /**
     * Logged-in user read once at construction. Its id and token are sent with grade requests, and
     * its nickname and avatar fill in topic shares.
     */
    private final UserInfoModelNew user;
    /**
     * Width passed to the picture grid: the screen width minus 10dp. For example, 1080 px at 3x
     * density gives 1080 - 30 = 1050 px.
     */
    private final int itemWidth;

    public CommunityFeedAdapter(Activity activity, List<CommunityHomeModel> feeds) {
        this.activity = activity;
        this.feeds = feeds;
        user = AppPrefs.getUserInfo();
        itemWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(10.0F);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        CommunityViewHolder viewHolder;
        // Every layout uses CommunityViewHolder. findViewById leaves views that a layout lacks as
        // null, so each bind method may only touch the views its own layout declares.
        switch (viewType){
            case 1:
                viewHolder=new CommunityViewHolder(inflater.inflate(R.layout.item_post_subject,parent,false));
                break;
            case 2:
                viewHolder=new CommunityViewHolder(inflater.inflate(R.layout.item_post_callother,parent,false));
                break;
            case 3:
                viewHolder=new CommunityViewHolder(inflater.inflate(R.layout.item_post_baozhao,parent,false));
                break;
            case 4:
                viewHolder=new CommunityViewHolder(inflater.inflate(R.layout.item_post_vote,parent,false));
                break;
            case 5:
                viewHolder=new CommunityViewHolder(inflater.inflate(R.layout.item_post_active,parent,false));
                break;
            default:
                viewHolder=new CommunityViewHolder(inflater.inflate(R.layout.item_post_normal2,parent,false));
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Gets the code again through getItemViewType so each holder is cast and bound by the
        // method that matches the layout created for it. This switch, onCreateViewHolder and
        // getItemViewType must stay in step.
        switch (getItemViewType(position)){
            case 1:
                bindSubject((CommunityViewHolder)holder,feeds.get(position));
                break;
            case 2:
                bindCallOther((CommunityViewHolder)holder, feeds.get(position));
                break;
            case 3:
                bindBaoZhao((CommunityViewHolder)holder,feeds.get(position));
                break;
            case 4:
                bindVote((CommunityViewHolder)holder, feeds.get(position));
                break;
            case 5:
                bindActive((CommunityViewHolder)holder,feeds.get(position));
                break;
            default:
                bindNormal((CommunityViewHolder) holder, feeds.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Code 0 selects the normal-post layout. It is also the fallback for null items, unknown
        // block types, and block "0" posts whose type is neither "4" nor "5".
        int type = 0;
        CommunityHomeModel model = feeds.get(position);
        if (model==null){
            return type;
        }
        // Mapping: block "0" with type "5" gives 4 (vote) and with type "4" gives 3 (BaoZhao).
        // Block "1" gives 5 (active), "2" gives 1 (topic card) and "3" gives 2 (call-others card).
        switch (model.feed_block_type){
            case "0":
                if ("5".equals(model.type)){
                    type=4;
                }else if ("4".equals(model.type)){
                    type=3;
                }
                break;
            case "1":
                type=5;
                break;
            case "2":
                type=1;
                break;
            case "3":
                type=2;
                break;
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The default branch comes first but, as in any Java
        // switch, it only runs for ids not matched below, such as the vote row's other-answers
        // link.
        switch (v.getId()){
            default:
                // Expects the view tag to be the CommunityHomeModel set in bindVote. After logging
                // an analytics event, it opens the vote detail screen for that post with edit set
                // to true.
                final CommunityHomeModel model= (CommunityHomeModel) v.getTag();
                MobclickAgent.onEvent(activity.getApplicationContext(),"detail_thread");
                activity.startActivity(new Intent(activity, CommunityVoteDetailActivity.class).putExtra("post_id", model.id).putExtra("edit",true));
                break;
            case R.id.niv_vote_img:
                // bindVote stores the full image URL under tag_first. It is sent to the preview
                // screen as a one-item list, and the zero transition arguments turn off the open
                // animation.
                Intent intent=new Intent(activity, CommunityPreviewPicActivity.class);
                ArrayList<String> imgs=new ArrayList<>();
                imgs.add((String) v.getTag(R.id.tag_first));
                intent.putStringArrayListExtra("imgs", imgs);
                activity.startActivity(intent);
                activity.overridePendingTransition(0,0);
                break;
            case R.id.tv_user_level:
                // The badge's current text decides the action. Both VIP labels and the
                // administrator label open the same page in the in-app browser; any other text
                // does nothing.
                if (("SVIP".equals(((TextView) v).getText())) || ("VIP".equals(((TextView) v).getText()))) {
                    activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO","http://api.campusapp.example/vip-detail"));
                }else if ("管理员".equals(((TextView)v).getText())){
                    activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO","http://api.campusapp.example/vip-detail"));
                    break;
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        MobclickAgent.onEvent(activity, "option_score");
        // The group tag holds the row's model, set in bindBaoZhao before the listener is attached.
        // The row's index in feeds is captured now so the right row can be refreshed after the
        // server replies.
        final CommunityHomeModel model= (CommunityHomeModel) group.getTag();
        final int position=feeds.indexOf(model);
        String score="0";
        // Maps each radio id to an even score from 0 to 8, and any other id to 10. This matches
        // updateScoreState, where the child index is score / 2.
        switch (checkedId){
            case R.id.rb_source_0:
                score="0";
                break;
            case R.id.rb_source_2:
                score="2";
                break;
            case R.id.rb_source_4:
                score="4";
                break;
            case R.id.rb_source_6:
                score="6";
                break;
            case R.id.rb_source_8:
                score="8";
                break;
            default:
                score="10";
                break;
        }
        // A final copy is needed so the anonymous callback can read the chosen score.
        final String selectedScore=score;
        // The request carries the post id, the score, the user id and a token derived from that
        // user id.
        Map<String,String> map=new ArrayMap<>();
        map.put("pid", model.id);
        map.put("score",score);
        map.put("uid", user.user_id);
        map.put("gkptoken", AppUtils.getUserToken(user.user_id));
        RequestManager.getInstance().post(UrlConstants.postGradeUrl, map, new ResponseCallback2() {
            @Override
            public void onSuccess(String responseString) {
                BaoZhaoResultModel resultModel = RequestManager.getInstance().fromJson(responseString, BaoZhaoResultModel.class);
                // The model is updated only for a reply with state "1", a result body and an
                // existing grade entry. Otherwise the tapped button stays checked on screen while
                // the model keeps its old values.
                if (null != resultModel && "1".equals(resultModel.state) && null != resultModel.res && !AppUtils.isEmpty(model.ext_grade)) {
                    model.ext_grade.get(0).avg_score = Float.valueOf(resultModel.res.avg_score);
                    // Setting ext_do to the chosen score means the rebind from notifyItemChanged
                    // checks that button and disables the whole group.
                    model.ext_do = Integer.parseInt(selectedScore);
                    model.ext_grade.get(0).total_num=resultModel.res.total_num;
                    notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * One holder for all six layouts. Each field is looked up once here and stays null when the
     * inflated layout lacks that view.
     */
    static class CommunityViewHolder extends RecyclerView.ViewHolder{
        NetImageView2 avatarView;
        ImageView sealTagView;
        TextView nicknameView;
        TextView areaView;
        TextView replyTimeView;
        TextView topTagView;
        TextView contentView;
        TextView subjectInfoView;
        CommunityPicture pictureView;
        //换数据组件
        ImageView changeDataView;
        TextView topicMessageView;
        TextView wantToSayView;
        TextView friendAnswerView;
        TextView topicTitleView;
        TextView callThemTitleView;
        TextView callThemMessageView;
        TextView callThemView;
        //保招组件
        TextView markNumsView;
        TextView sourceView;
        RadioGroup sourcesGroup;
        //投票
        TextView otherAnswersView;
        VoteResultView voteOptsView;
        NetImageView voteImageView;
        ImageView userLevelView;
        TextView userLevelTextView;
        TextView activeTitleView;
        ImageView genderView;

        public CommunityViewHolder(View itemView) {
            super(itemView);
            avatarView = (NetImageView2)itemView.findViewById(R.id.ivHeadView);
            // The avatar exists only in some layouts, so its default image and circular shape are
            // set only when it is found.
            if (null!=avatarView){
                avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
                avatarView.setType(NetImageView2.ShapeType.CIRCLE);
            }
            sealTagView =(ImageView) itemView.findViewById(R.id.ivPostSealTag);
            genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
            nicknameView =(TextView) itemView.findViewById(R.id.tvCommunityNickName);
            areaView = (TextView) itemView.findViewById(R.id.tvAreaSubject);
            replyTimeView = (TextView)itemView.findViewById(R.id.tvReplyTime);
            topTagView = (TextView)itemView.findViewById(R.id.tvPostTop);
            contentView =(TextView)itemView.findViewById(R.id.tvCommunitContent);
            subjectInfoView = (TextView)itemView.findViewById(R.id.tvSubjectInfoTitle);
            userLevelTextView=(TextView) itemView.findViewById(R.id.tv_user_level);
            pictureView =(CommunityPicture) itemView.findViewById(R.id.mCommunityPicture);
            //换换组件
            changeDataView =(ImageView) itemView.findViewById(R.id.ivChangeData);
            topicMessageView =(TextView) itemView.findViewById(R.id.tvTopicMessage);
            wantToSayView =(TextView) itemView.findViewById(R.id.tvWantToSay);
            friendAnswerView = (TextView)itemView.findViewById(R.id.tvFriendAnwser);
            topicTitleView = (TextView)itemView.findViewById(R.id.tvTopicTitle);

            callThemTitleView = (TextView)itemView.findViewById(R.id.tvCallThemTitle);
            callThemMessageView=(TextView)itemView.findViewById(R.id.tvCallThemMessage);
            callThemView = (TextView)itemView.findViewById(R.id.tvCallThem);
            //保招组件
            markNumsView=(TextView) itemView.findViewById(R.id.tv_mark_nums);
            sourceView =(TextView) itemView.findViewById(R.id.tv_source);
            sourcesGroup=(RadioGroup) itemView.findViewById(R.id.rg_sources);

            otherAnswersView=(TextView) itemView.findViewById(R.id.tv_other_answers);
            voteOptsView=(VoteResultView) itemView.findViewById(R.id.ll_vote_opts);

            voteImageView=(NetImageView)itemView.findViewById(R.id.niv_vote_img);

            userLevelView= (ImageView) itemView.findViewById(R.id.iv_user_level);
            activeTitleView=(TextView) itemView.findViewById(R.id.tv_active_title);
        }
    }

    /**
     * Shows the user's existing grade, or opens the group for grading. The listener is removed
     * first so that the clearCheck or setChecked calls below cannot fire onCheckedChanged and send
     * a grade request.
     */
    private void updateScoreState(RadioGroup sourcesGroup,int score){
        sourcesGroup.setOnCheckedChangeListener(null);
        // A negative score means no grade yet: clear the selection, enable every button and attach
        // this adapter as the listener. Only this branch attaches the listener, so graded rows
        // never send requests.
        if (score < 0) {
            sourcesGroup.clearCheck();
            for (int i = 0; i < sourcesGroup.getChildCount(); i++) {
                sourcesGroup.getChildAt(i).setEnabled(true);
            }
            sourcesGroup.setOnCheckedChangeListener(this);
        } else {
            ((RadioButton) sourcesGroup.getChildAt(score / 2)).setChecked(true);
            for (int i = 0; i < sourcesGroup.getChildCount(); i++) {
                sourcesGroup.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * Binds a BaoZhao post: its text, time and pictures, the average score and count from the
     * first ext_grade entry, the grading buttons, its tags and its author.
     */
    private void bindBaoZhao(CommunityViewHolder holder, final CommunityHomeModel model) {
        // Emoji markup in the content is converted to spans before display, and a long press is
        // handled by ContentLongClickListener.
        Spannable spannable = EmojiUtils.buildEmojiText(model.content,true);
        holder.contentView.setText(spannable);
        holder.contentView.setOnLongClickListener(new ContentLongClickListener(activity));

        holder.replyTimeView.setText(CommonUtils.passThrough(model.reply_time));

        // Without a grade entry, the count and score texts are not reset and keep whatever the
        // recycled holder last showed.
        if (!AppUtils.isEmpty(model.ext_grade)) {
            CommunityHomeModel.BaoZhaoModel ext_grade = model.ext_grade.get(0);
            holder.markNumsView.setText(String.valueOf(ext_grade.total_num));
            // The average is printed as a float followed by the unit suffix; for example, 7.5
            // becomes "7.5" plus the suffix.
            holder.sourceView.setText(ext_grade.avg_score + "分");
        }
        // The tag must be set before updateScoreState can attach the listener, because
        // onCheckedChanged reads the model back from it.
        holder.sourcesGroup.setTag(model);
        updateScoreState(holder.sourcesGroup,model.ext_do);

        if (AppUtils.isEmpty(model.img)){
            holder.pictureView.setVisibility(View.GONE);
        }else {
            holder.pictureView.setVisibility(View.VISIBLE);
            holder.pictureView.setPictures(model.img,itemWidth);
        }

        //加入置顶以及标记
        if (!TextUtils.isEmpty(model.recommend_str)) {
            holder.sealTagView.setVisibility(View.GONE);
            holder.topTagView.setVisibility(View.VISIBLE);
            holder.topTagView.setText(model.recommend_str);
            holder.topTagView.setBackgroundResource(R.drawable.round_bg_redtag);
        }else  if ("9".equals(model.top)){
            holder.topTagView.setBackgroundResource(R.drawable.round_bg_bluetag);
            holder.sealTagView.setVisibility(View.GONE);
            holder.topTagView.setText("置顶");
            holder.topTagView.setVisibility(View.VISIBLE);
        }else{
            holder.topTagView.setVisibility(View.GONE);
            int sealRes = CommonUtils.getSealRes(model.tag_id);
            if (sealRes == 0){
                holder.sealTagView.setVisibility(View.GONE);
            }else{
                holder.sealTagView.setVisibility(View.VISIBLE);
                holder.sealTagView.setImageResource(sealRes);
            }
        }

        // Only the first entry of the user list is shown as the author. The role icon and badge
        // are applied before the nickname text is set.
        if (!AppUtils.isEmpty(model.user)){
            final UserInfoModelNew modelNew =model.user.get(0);
            CommonUtils.applyUserRoleIcon(holder.userLevelView,holder.nicknameView, modelNew);
            CommonUtils.applyRoleBadge(holder.userLevelTextView,modelNew,this);
            // A null province falls back to a fixed area text, while an empty string is shown as
            // is.
            holder.areaView.setText(null == modelNew.prov_name ? "北京" :modelNew.prov_name);
            // Gender "1" shows the male icon; every other value, including null, shows the female
            // icon.
            if ("1".equals(modelNew.gender)){
                holder.genderView.setImageResource(R.drawable.ic_feed_man);
            }else{
                holder.genderView.setImageResource(R.drawable.ic_feed_woman);
            }
            if (TextUtils.isEmpty(modelNew.nickname)){
                holder.nicknameView.setText(CommonUtils.getString2(R.string.community_default_name));
            }else{
                holder.nicknameView.setText(modelNew.nickname);
            }
            holder.avatarView.setImageUrl(modelNew.avatar);
            // Both the avatar and the nickname open that user's profile with their id, avatar and
            // role.
            holder.avatarView.setOnClickListener(new UserCenterClickListener(activity,modelNew.user_id,modelNew.avatar,modelNew.role));
            holder.nicknameView.setOnClickListener(new UserCenterClickListener(activity,modelNew.user_id,modelNew.avatar,modelNew.role));
        }else{
            // With no author, only the area gets the fallback text; the name, avatar and gender
            // views keep their recycled values.
            holder.areaView.setText("北京");
        }

        // One listener instance serves both the row and the content text, so a tap on the text
        // acts like a tap on the row.
        FeedItemClickListener feedItemClickListener = new FeedItemClickListener(activity, model);
        holder.itemView.setOnClickListener(feedItemClickListener);
        holder.contentView.setOnClickListener(feedItemClickListener);
    }

    /**
     * Binds a vote post: its text, an optional full-size image, its tags and author, the vote
     * result view, and the other-answers link.
     */
    private void bindVote(CommunityViewHolder holder, final CommunityHomeModel model) {
        Spannable spannable = EmojiUtils.buildEmojiText(model.content,true);
        holder.contentView.setText(spannable);
        holder.contentView.setOnLongClickListener(new ContentLongClickListener(activity));

        holder.replyTimeView.setText(CommonUtils.passThrough(model.reply_time));
        holder.replyTimeView.setTextColor(CommonUtils.getColor2(R.color.community_post_repytime_text_color));

        if (AppUtils.isEmpty(model.img)){
            holder.voteImageView.setVisibility(View.GONE);
        }else {
            holder.voteImageView.setDefaultImageResId(R.drawable.empty_photo);
            holder.voteImageView.setVisibility(View.VISIBLE);
            // Turns the first image path into a full image URL by adding the CDN base and removing
            // every "/thumb". For example, path "p/thumb/a.jpg" becomes base + "p/a.jpg".
            String imgString= (UrlConstants.cdnBaseUrl +model.img.get(0)).replace("/thumb","");
            holder.voteImageView.setImageUrl(imgString);
            // The URL is stored under tag_first so onClick can open it in the preview screen.
            holder.voteImageView.setTag(R.id.tag_first,imgString);
            holder.voteImageView.setOnClickListener(this);
        }

        //加入置顶以及标记
        if (!TextUtils.isEmpty(model.recommend_str)) {
            holder.sealTagView.setVisibility(View.GONE);
            holder.topTagView.setVisibility(View.VISIBLE);
            holder.topTagView.setText(model.recommend_str);
            holder.topTagView.setBackgroundResource(R.drawable.round_bg_redtag);
        }else  if ("9".equals(model.top)){
            holder.topTagView.setBackgroundResource(R.drawable.round_bg_bluetag);
            holder.sealTagView.setVisibility(View.GONE);
            holder.topTagView.setText("置顶");
            holder.topTagView.setVisibility(View.VISIBLE);
        }else{
            holder.topTagView.setVisibility(View.GONE);
            int sealRes = CommonUtils.getSealRes(model.tag_id);
            if (sealRes == 0){
                holder.sealTagView.setVisibility(View.GONE);
            }else{
                holder.sealTagView.setVisibility(View.VISIBLE);
                holder.sealTagView.setImageResource(sealRes);
            }
        }
        
        if (!AppUtils.isEmpty(model.user)){
            final UserInfoModelNew modelNew =model.user.get(0);
            // Unlike the other layouts, an empty nickname here shows a fixed unknown-name text
            // instead of the string-resource default.
            if (TextUtils.isEmpty(modelNew.nickname)){
                holder.nicknameView.setText("未知");
            }else{
                holder.nicknameView.setText(modelNew.nickname);
            }
            holder.areaView.setText(null == modelNew.prov_name ? "北京" :modelNew.prov_name);
            if ("1".equals(modelNew.gender)){
                holder.genderView.setImageResource(R.drawable.ic_feed_man);
            }else{
                holder.genderView.setImageResource(R.drawable.ic_feed_woman);
            }
            holder.avatarView.setImageUrl(modelNew.avatar);

            CommonUtils.applyUserRoleIcon(holder.userLevelView, holder.nicknameView, modelNew);
            CommonUtils.applyRoleBadge(holder.userLevelTextView, modelNew, this);

            holder.avatarView.setOnClickListener(new UserCenterClickListener(activity,modelNew.user_id,modelNew.avatar,modelNew.role));
            holder.nicknameView.setOnClickListener(new UserCenterClickListener(activity,modelNew.user_id,modelNew.avatar,modelNew.role));
        }else{
            // With no author, the avatar is cleared and the nickname ends up showing
            // recommend_str, because the second setText replaces the first.
            holder.areaView.setText("北京");
            holder.avatarView.setImageUrl(null);
            holder.nicknameView.setText("未知");
            holder.nicknameView.setText(model.recommend_str);
        }
        
        holder.itemView.setOnClickListener(new FeedItemClickListener(activity, model));
        holder.contentView.setOnClickListener(new FeedItemClickListener(activity, model));

        // The vote view gets the first vote result and the user's ext_do. Its callback writes back
        // the new choice and result, so a rebind after scrolling shows the vote just cast.
        if (!AppUtils.isEmpty(model.ext_vote)) {
            holder.voteOptsView.setVoteData(model.ext_vote.get(0),model.ext_do, new VoteResultView.VoteListener() {
                @Override
                public void onVoteChanged(CommunityHomeModel.VoteResult voteResult,int ext_do) {
                    model.ext_do=ext_do;
                    model.ext_vote.set(0,voteResult);
                }
            });
        }

        // Tagging the link with the model tells the default branch of onClick which post to open.
        holder.otherAnswersView.setTag(model);
        holder.otherAnswersView.setOnClickListener(this);
    }

    /**
     * Call-others card: shows the title and intro, and its button logs an event and opens the
     * share sheet.
     */
    private void bindCallOther(CommunityViewHolder holder, final CommunityHomeModel model) {
        holder.callThemTitleView.setText(model.title);
        holder.callThemMessageView.setText(model.intro);
        holder.callThemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GKApplication.getInstance(), "feed_call");
                shareCallOther(model.title, model.intro, model.url);
            }
        });
    }

    /**
     * Topic card: shows the card title and, when present, the first recommended topic, with
     * buttons to swap, open or share that topic.
     */
    private void bindSubject(final CommunityViewHolder holder, final CommunityHomeModel model) {
        holder.topicTitleView.setText(model.title);
        // With no topic, the method returns after setting the title. The topic text and the three
        // button listeners stay as set by any earlier binding of the recycled holder.
        if (AppUtils.isEmpty(model.show_subject)){
            return;
        }
        final CommunitySelectTopicModel topic = model.show_subject.get(0);
        holder.topicMessageView.setText("“"+topic.title+"”");
        holder.changeDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swap button spins while the request is in flight; the large repeat count
                // keeps it turning through a long wait until onSuccess cancels it.
                final Animation loadAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotateanimation);
                loadAnimation.setRepeatCount(9999);
                v.startAnimation(loadAnimation);
                // The URL template is filled with the card's post id and the current topic id, so
                // the server can return a different topic.
                String url = String.format(UrlConstants.postRefreshRecommendUrl, model.id, topic.id);
                RequestManager.getInstance().get(url, new ResponseCallback2() {
                    @Override
                    public void onSuccess(String responseString) {
                        loadAnimation.cancel();
                        RecommendTopicResponseModel response = RequestManager.getInstance().fromJson(responseString, RecommendTopicResponseModel.class);
                        // On success the shared topic object is updated in place. The open and
                        // share buttons read topic fields at click time, so they act on the new
                        // topic without a rebind.
                        if (null != response && "0".equals(response.errcode) && "1".equals(response.state)) {
                            topic.send_type = response.res.send_type;
                            topic.id = response.res.id;
                            topic.title = response.res.title;
                            holder.topicMessageView.setText("“" + response.res.title + "”");
                        }
                    }
                }).setTag(this);
            }
        });
        holder.wantToSayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic's send_type chooses which detail screen opens.
                openTopicDetail(topic.send_type, topic.id, topic.title);
            }
        });
        holder.friendAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GKApplication.getInstance(), "feed_topic_share");
                shareTopic(topic.id, topic.title);
            }
        });

    }

    /**
     * Active block: sets the title and plain content without emoji processing, and handles a row
     * click with FeedItemClickListener.
     */
    private void bindActive(CommunityViewHolder holder, CommunityHomeModel model) {
        holder.activeTitleView.setText(model.title);
        holder.contentView.setText(model.content);
        holder.itemView.setOnClickListener(new FeedItemClickListener(activity, model));
    }

    /**
     * Normal post: the same content, time, picture, tag and author handling as bindBaoZhao, plus
     * an optional subject hashtag.
     */
    private void bindNormal(CommunityViewHolder holder, final CommunityHomeModel model) {
        Spannable spannable = EmojiUtils.buildEmojiText(model.content,true);
        holder.contentView.setText(spannable);
        holder.contentView.setOnLongClickListener(new ContentLongClickListener(activity));

        holder.replyTimeView.setText(CommonUtils.passThrough(model.reply_time));
        holder.areaView.setTextColor(CommonUtils.getColor2(R.color.grey_bcbcbc));

        if (AppUtils.isEmpty(model.img)){
            holder.pictureView.setVisibility(View.GONE);
        }else {
            holder.pictureView.setVisibility(View.VISIBLE);
            holder.pictureView.setPictures(model.img,itemWidth);
        }

        //加入置顶以及标记
        if (!TextUtils.isEmpty(model.recommend_str)) {
            holder.sealTagView.setVisibility(View.GONE);
            holder.topTagView.setVisibility(View.VISIBLE);
            holder.topTagView.setText(model.recommend_str);
            holder.topTagView.setBackgroundResource(R.drawable.round_bg_redtag);
        }else  if ("9".equals(model.top)){
            holder.topTagView.setBackgroundResource(R.drawable.round_bg_bluetag);
            holder.sealTagView.setVisibility(View.GONE);
            holder.topTagView.setText("置顶");
            holder.topTagView.setVisibility(View.VISIBLE);
        }else{
            holder.topTagView.setVisibility(View.GONE);
            int sealRes = CommonUtils.getSealRes(model.tag_id);
            if (sealRes == 0){
                holder.sealTagView.setVisibility(View.GONE);
            }else{
                holder.sealTagView.setVisibility(View.VISIBLE);
                holder.sealTagView.setImageResource(sealRes);
            }
        }

        if (!AppUtils.isEmpty(model.user)){
            final UserInfoModelNew modelNew =model.user.get(0);
            CommonUtils.applyUserRoleIcon(holder.userLevelView, holder.nicknameView, modelNew);
            CommonUtils.applyRoleBadge(holder.userLevelTextView, modelNew, this);

            holder.areaView.setText(null == modelNew.prov_name ? "北京" :modelNew.prov_name);
            if ("1".equals(modelNew.gender)){
                holder.genderView.setImageResource(R.drawable.ic_feed_man);
            }else{
                holder.genderView.setImageResource(R.drawable.ic_feed_woman);
            }
            if (TextUtils.isEmpty(modelNew.nickname)){
                holder.nicknameView.setText(CommonUtils.getString2(R.string.community_default_name));
            }else{
                holder.nicknameView.setText(modelNew.nickname);
            }
            holder.avatarView.setImageUrl(modelNew.avatar);

            holder.avatarView.setOnClickListener(new UserCenterClickListener(activity,modelNew.user_id,modelNew.avatar,modelNew.role));
            holder.nicknameView.setOnClickListener(new UserCenterClickListener(activity,modelNew.user_id,modelNew.avatar,modelNew.role));
        }else{
            holder.areaView.setText("北京");
        }

        // The first subject is shown wrapped in hash marks and opens that subject when tapped; for
        // example, title "Exams" reads "#Exams#". Without a subject the view is INVISIBLE, which
        // keeps its layout space.
        if (!AppUtils.isEmpty(model.subject_info)) {
            final CommunityHomeSubjectModel subjectConfigModel = model.subject_info.get(0);
            holder.subjectInfoView.setVisibility(View.VISIBLE);
            holder.subjectInfoView.setText("#"+subjectConfigModel.title+"#");
            holder.subjectInfoView.setOnClickListener(new SubjectClickListener(activity, subjectConfigModel));
        }else{
            holder.subjectInfoView.setVisibility(View.INVISIBLE);
        }
        
        holder.itemView.setOnClickListener(new FeedItemClickListener(activity, model));
        holder.contentView.setOnClickListener(new FeedItemClickListener(activity, model));
    }

    /**
     * Does nothing for an empty id. Otherwise send_type "1" opens the vote topic screen, "2" the
     * BaoZhao topic screen, and any other value the general topic screen, each with the same id
     * and title extras.
     */
    private void openTopicDetail(String send_type, String id, String title) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if ("1".equals(send_type)) {
            Intent intent = new Intent(activity, VoteTopicDetailActivity.class);
            intent.putExtra("subject_id", id);
            intent.putExtra("subject_title", title);
            activity.startActivity(intent);
        } else if ("2".equals(send_type)) {
            Intent intent = new Intent(activity, BaoZhaoTopicDetailActivity.class);
            intent.putExtra("subject_id", id);
            intent.putExtra("subject_title", title);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, CommunityTopicDetailActivity.class);
            intent.putExtra("subject_id", id);
            intent.putExtra("subject_title", title);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds a topic share. With a logged-in user the guide text starts with their nickname and
     * the image is their avatar; otherwise a fixed app text and an empty image are used.
     */
    private void shareTopic(String id, String title) {
        String shareGuide = "";
        String shareImage = "";
        if (TextUtils.isEmpty(user.user_id)) {
            shareGuide = "升学圈  问你敢不敢回答";
        } else {
            shareGuide = user.nickname + "  问你敢不敢回答";
            shareImage = user.avatar;
        }
        // The share link ends with a query holding the topic id and the sharer's id. For example,
        // id "12" and user "34" give "sid=12&uid=34"; with an empty user id the uid value is
        // empty.
        String sid = "sid=" + id + "&uid=" + user.user_id;
        String shareUrl = UrlConstants.postShareSubjectUrl + sid;
        // The title is wrapped in hash marks, matching the subject format used in the feed.
        ShareHelper.getInstance(activity).setShareTitle("#" + title + "#").setShareText(shareGuide).setImageType(0).setShareUrl(shareUrl).setImageUrl(shareImage).show();
    }

    /**
     * Shares the call-others card's title and intro with the fixed download link and no image.
     */
    private void shareCallOther(String title, String intro, String url) {
        ShareHelper.getInstance(activity).setShareTitle(title).setShareText(intro).setImageType(0).setShareUrl(UrlConstants.shareDownloadUrl).setImageUrl("").show();
    }
}
