/*
 * Recycler adapter for a channel's video list that marks each video as bought or shows its price.
 * Which price is the headline depends on whether the stored user is VIP level 100. Tapping a
 * bought video opens RecordVideoActivity with the model, while tapping any other video opens a
 * purchase dialog. Confirming the dialog posts a pay request; on success the model's permiss
 * becomes "1" and its row rebinds, and error code "91" hands control to the activity's onRetry.
 * clickedVideo carries the tapped model from onClick through the dialog into the response
 * callback.
 */
package com.jalsaza.universitypie.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.RecordVideoActivity;
import com.jalsaza.universitypie.activity.VideoChannelActivity;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoChannelAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {

    private ArrayList<VideoModel> videos;
    private VideoChannelActivity activity;
    private Dialog permissionDialog;
    /**
     * Last tapped video, read by the dialog and the async pay callback, so a second tap before the
     * response arrives changes which model the callback updates.
     */
    private VideoModel clickedVideo;
    /**
     * Read from preferences once at construction and reused for price labels and the pay request
     * parameters.
     */
    private final UserInfoModelNew user;

    public VideoChannelAdapter(VideoChannelActivity activity, ArrayList<VideoModel> videos) {
        this.activity = activity;
        this.videos = videos;
        user = AppPrefs.getUserInfo();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        return new VideoViewHolder(inflater.inflate(R.layout.item_video_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        bindVideo(videoViewHolder, position);
    }

    /**
     * 绑定video
     */
    private void bindVideo(VideoViewHolder holder, int position) {
        VideoModel video = videos.get(position);
        holder.titleView.setText(video.name);
        holder.thumbView.setDefaultImageResId(R.drawable.empty_photo);
        holder.thumbView.setImageUrl(video.img);
        // permiss "1" means bought; any other value, null included, takes the unbought branch.
        if ("1".equals(video.permiss)) {
            //已经购买
            if (holder.priceView.getVisibility() == View.VISIBLE) {
                holder.priceView.setVisibility(View.GONE);
                holder.lookNumsView.setVisibility(View.VISIBLE);
            }
            holder.lookNumsView.setText(video.buy_num);
            holder.buyStatusView.setSelected(true);
            holder.buyStatusView.setText("已购买");
            holder.buyStatusView.setSelected(true);
        } else {
            if (holder.lookNumsView.getVisibility() == View.VISIBLE) {
                holder.lookNumsView.setVisibility(View.GONE);
                holder.priceView.setVisibility(View.VISIBLE);
            }
            holder.buyStatusView.setSelected(false);
            // Level-100 users see the svip price as the buy label and the regular price as the
            // reference; everyone else sees the reverse.
            if (AppUtils.isVipLevel100(user)) {
                holder.buyStatusView.setText(video.svip_gold + "金砖");
                holder.priceView.setText("非svip:" + video.permiss_gold);
            } else {
                holder.priceView.setText("svip会员价:" + video.svip_gold);
                holder.buyStatusView.setText(video.permiss_gold + "金砖");
            }
        }
        // The model travels in the tag so the single onClick knows which video was tapped.
        holder.itemView.setTag(video);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onClick(View v) {
        clickedVideo = (VideoModel) v.getTag();
        if ("1".equals(clickedVideo.permiss)) {
            activity.startActivity(new Intent(activity, RecordVideoActivity.class)
                    .putExtra("video_model", clickedVideo));
        } else {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        permissionDialog = new Dialog(activity, R.style.mydialog_dialog);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(R.layout.popup_xiaozu_no_permiss);
        TextView tvPremissNotice = (TextView) permissionDialog.findViewById(R.id.tvPremissNotice);
        // permiss_alert is rendered as HTML, so its markup shows as formatting.
        tvPremissNotice.setText(Html.fromHtml(clickedVideo.permiss_alert));
        TextView tvPremissBuy = (TextView) permissionDialog.findViewById(R.id.tvPremissBuy);
        // The button shows the same price rule as the list row.
        if (AppUtils.isVipLevel100(user)) {
            tvPremissBuy.setText(clickedVideo.svip_gold + "金砖开通");
        } else {
            tvPremissBuy.setText(clickedVideo.permiss_gold + "金砖开通");
        }
        tvPremissBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog.cancel();
                }
                String payUrl = UrlConstants.classroomVideoPayUrl;
                HashMap<String, String> params = new HashMap<>();
                // The pay request identifies the user, their token and the video.
                params.put("uid", user.user_id);
                params.put("gkptoken", AppUtils.getUserToken(user.user_id));
                params.put("vid", clickedVideo.id);
                RequestManager.getInstance().post(payUrl, params, new ResponseCallback2() {

                    @Override
                    public void onSuccess(String response) {
                        StringResResponseModel responseModel = RequestManager
                                .getInstance().fromJson(response, StringResResponseModel.class);
                        // A null model means the response could not be parsed.
                        if (responseModel == null) {
                            CommonUtils.showShortToast(R.string.info_json_error);
                            return;
                        }
                        if ("91".equals(responseModel.errcode)) {
                            activity.onRetry();
                            return;
                        }
                        if ("1".equals(responseModel.state)) {
                            // Marks the model bought locally so the rebind switches the row
                            // without reloading the list.
                            clickedVideo.permiss = "1";
                            CommonUtils.showShortToast(responseModel.res);
                            // The row is found by looking the model up in the list, then rebinds
                            // through bindVideo's bought branch.
                            int position = videos.indexOf(clickedVideo);
                            notifyItemChanged(position);
                        } else {
                            CommonUtils.showShortToast(responseModel.errmsg);
                        }
                    }
                });
            }
        });
        permissionDialog.show();
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {

        NetImageView2 thumbView;
        TextView titleView;
        TextView lookNumsView;
        TextView priceView;
        TextView buyStatusView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = (NetImageView2) itemView.findViewById(R.id.niv_video_thumb);
            lookNumsView = (TextView) itemView.findViewById(R.id.tv_look_nums);
            priceView = (TextView) itemView.findViewById(R.id.tv_buy_price);
            buyStatusView = (TextView) itemView.findViewById(R.id.tv_buy_status);
            titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
            int radius = AppUtils.dpToPx(5);
            thumbView.setCornerRadius(radius, radius, 0, 0);
            // The strike-through depends on the global VIP check, set once per holder and separate
            // from the level-100 check in bindVideo.
            if (AppUtils.isVip()) {
                priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            }
        }
    }
}
