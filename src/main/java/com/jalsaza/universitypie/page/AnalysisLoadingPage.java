/*
 * Shows a looping analysis animation while it fetches volunteer-table recommendations, then opens
 * the result screen or just closes. loadData reads the filter and score parameters from the host
 * ToolSearchVolunteerActivity, starts the animation and sends one GET request. Both the success
 * and error callbacks go through finishWithResult, which posts a delayed LOADING_END message to
 * the weak handler so that the animation runs for at least three seconds. handleMessage2 then
 * stops the animation, opens RobotRecommendResultActivity only when a response is present, and
 * finishes the host. createView must run before loadData and unregister, because it creates the
 * handler and the image that both of them use.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.RobotRecommendResultActivity;
import com.jalsaza.universitypie.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.umeng.analytics.MobclickAgent;

/**
 * 志愿表分析中
 * 调网络
 */
public class AnalysisLoadingPage extends BaseView{

    private ImageView loadingImage;
    /**
     * Set when loadData starts; finishWithResult measures the elapsed time from it.
     */
    private long startTime;

    public AnalysisLoadingPage(Context context) {
        super(context);
    }

    /**
     * Runs for the delayed message. A null obj means the request failed, so only the host activity
     * is finished; otherwise the raw response string is passed on under the "model" extra.
     */
    @Override
    public void handleMessage2(Message msg) {
        ((AnimationDrawable)loadingImage.getDrawable()).stop();
        MobclickAgent.onEvent(context.getApplicationContext(), "detail_zhiyuan");
        if(msg.obj != null){
            //需要转跳
            Intent intent = new Intent(context,RobotRecommendResultActivity.class);
            intent.putExtra("model", (String) msg.obj);
            context.startActivity(intent);
        }
        ((ToolSearchVolunteerActivity)context).finish();
    }

    /**
     * Created in createView and cleared of pending messages in unregister.
     */
    private BaseView.WeakHandler handler;

    @Override
    public void createView() {
        handler = new WeakHandler(this);
        view = new RelativeLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingImage = new ImageView(context);
        // Twelve frames of 200 ms each make one 2.4 s cycle, which repeats because
        // setOneShot(false) is set.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        int duration = 200;
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_01), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_03), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_05), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_07), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_09), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_11), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_13), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_15), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_17), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_19), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_21), duration);
        animationDrawable.addFrame(CommonUtils.getDrawable2(R.drawable.analysis_23), duration);
        animationDrawable.setOneShot(false);
        // The image is a square as wide as the screen, centred vertically, with the drawable
        // bounds inset 20 dp on each side.
        int maxSize = AppUtils.getScreenWidth();
        int margin = AppUtils.dpToPx(20.0F);
        animationDrawable.setBounds(margin,margin,maxSize - margin,maxSize - margin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxSize,maxSize);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        loadingImage.setLayoutParams(layoutParams);
        loadingImage.setImageDrawable(animationDrawable);
        loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((RelativeLayout)view).addView(loadingImage);
    }

    @Override
    public void loadData() {
        final UserInfoModelNew userInfo = AppPrefs.getUserInfo();
        startTime = System.currentTimeMillis();
        ((AnimationDrawable)loadingImage.getDrawable()).start();
        // The filter indices, area, wenli and fbl all come from the host activity, which must
        // already hold a FilterSelection. The user id and its token complete the URL.
        VolunteerFilterPage.FilterSelection filter = ((ToolSearchVolunteerActivity)context).getFilterSelection();
        String area = ((ToolSearchVolunteerActivity)context).getArea();
        String wenli = ((ToolSearchVolunteerActivity)context).getWenli();
        String fbl = ((ToolSearchVolunteerActivity)context).getFbl();
        String url = String.format(UrlConstants.serveZhiyuanbiaoFilterPath, area, wenli, fbl,
                filter.regionIndex, filter.ratioIndex, filter.rateIndex, filter.starIndex, filter.genderIndex,filter.industryIndex,
                userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        EventLogger.logEvent(getClass().getSimpleName(), url);
        // An error passes null, and that later means no result screen is opened.
        RequestManager.getInstance().get(url, new ResponseCallback2(){
            @Override
            public void onSuccess(String response) {
                finishWithResult(response);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                finishWithResult(null);
            }}).setTag(this);
    }

    @Override
    public void unregister() {
        super.unregister();
        EventLogger.logEvent(className, "ondestory");
        // Drops a pending LOADING_END so that the host is not finished and no result screen opens
        // after the page is unregistered.
        handler.removeMessages(LOADING_END);
    }

    private static final int LOADING_END = 544343;

    private void finishWithResult(String response) {
        long endTime = System.currentTimeMillis();
        // Pads the wait to a minimum of 3000 ms from startTime. For example, a reply after 1200 ms
        // gets a delay of 1800, and a reply after 4500 ms gets a delay of 0.
        long delay = endTime - startTime < 3000 ? 3000 - (endTime - startTime) : 0;
        // A null response is sent as an empty message with a null obj, which handleMessage2 treats
        // as a failure.
        if (response == null) {
            handler.sendEmptyMessageDelayed(LOADING_END, delay);
        } else {
            Message message = Message.obtain();
            message.what = LOADING_END;
            message.obj = response;
            handler.sendMessageDelayed(message, delay);
        }
    }
}
