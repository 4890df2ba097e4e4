/*
 * Shows a question-bank ranking list under a parallax header that holds today's date and the
 * viewer's own avatar, name, score and place. createContentView builds the list and header and
 * reads the rank type from the arguments. initView then requests the ranking for the stored user
 * and that type. A live reply, or on failure the cached reply for the same URL, goes through
 * handleRankResponse, which fills the list adapter and passes the viewer's entry to showRank.
 * showMyUserInfo is the fallback when that entry is missing. Type 0 scores by question count, and
 * any other type by correct rate.
 */
package com.jalsaza.universitypie.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.RankListAdapter;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.TiKuRankModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ParallaxListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TikuRankFragment extends BaseFragment {

    private NetImageView2 myAvatarView;
    private TextView myNameView;
    private TextView myScoreView;
    private TextView myRankView;
    /**
     * Read from the "type" argument and left at 0 when there are no arguments; it selects the URL
     * query, the adapter mode and the score format.
     */
    private int rankType;

    @Override
    public View createContentView() {
        rootView=new ParallaxListView(activity);
        // -1 is MATCH_PARENT for both width and height, so the list fills its container.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
        rootView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        View headerView= LayoutInflater.from(activity).inflate(R.layout.item_tiku_rank_head,null);
        myAvatarView=(NetImageView2) headerView.findViewById(R.id.niv_my_icon);
        View headLayout= headerView.findViewById(R.id.rl_head);
        myScoreView=(TextView) headerView.findViewById(R.id.tv_rank_mydata);
        TextView rankDateView=(TextView) headerView.findViewById(R.id.tv_rank_date);
        rankDateView.setText(formatDate());
        myNameView=(TextView) headerView.findViewById(R.id.tv_rank_myname);
        myRankView=(TextView) headerView.findViewById(R.id.tv_rank_myindex);

        myAvatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
        myAvatarView.setBorderColor(Color.rgb(128,187,254));
        myAvatarView.setBorderWidth((float) AppUtils.dpToPx(2));
        myAvatarView.setOval(true);

        ((ParallaxListView)rootView).setDivider(null);
        ((ParallaxListView)rootView).setSelector(new ColorDrawable(Color.TRANSPARENT));
        ((ParallaxListView)rootView).setZoomRatio(2);
        ((ParallaxListView)rootView).setParallaxHeader(headLayout, AppUtils.dpToPx(135));
        ((ParallaxListView)rootView).addHeaderView(headerView);

        Bundle bundle=getArguments();
        if (bundle!=null){
            rankType=bundle.getInt("type");
        }

        return rootView;
    }

    @Override
    public void initView() {
        // The user id, its token and rankType all go into the URL, so each rank type has its own
        // URL and therefore its own cache entry.
        final String user_id= AppPrefs.getUserInfo().user_id;
        String token=AppUtils.getUserToken(user_id);
        final String url= String.format(UrlConstants.tikuRankUrl,user_id,token,rankType);
        RequestManager.getInstance().get(url,new ResponseCallback2(){
            @Override
            public void onSuccess(String jsonStr) {
                EventLogger.logError("response",jsonStr);
                handleRankResponse(url,jsonStr,false);
            }

            @Override
            public void onError(VolleyError e) {
                // On a network error the last reply saved under the same URL is parsed instead,
                // with isOnError set so that parse or server errors show no toast.
                String jsonStr= AppDatabaseHelper.getInstance().getInterfaceCache(url);
                handleRankResponse(url,jsonStr,true);
            }
        }).setTag(this);

    }

    /**
     * The screen is updated only for state "1" with a non-null res; a null model or another state
     * shows a toast only for a live reply, and state "1" without res changes nothing.
     */
    private void handleRankResponse(String url,String jsonStr,boolean isOnError){
        TiKuRankModel mRankModel=RequestManager.getInstance().fromJson(jsonStr,TiKuRankModel.class);
        if (mRankModel==null){
            if (!isOnError)
                CommonUtils.showShortToast(R.string.info_json_error);
        }else{
            if("1".equals(mRankModel.state)){
                if (mRankModel.res!=null){
                    //缓存排行结果
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url,jsonStr);
                    ((ListView)rootView).setAdapter(new RankListAdapter(activity,rankType,mRankModel.res.rank));
                    showRank(mRankModel.res.myrank);
                }

            }else if (!isOnError){
                CommonUtils.showShortToast(mRankModel.errmsg);
            }
        }
    }

    /**
     * The viewer's own entry is the first item of myrank; an empty list or an entry without
     * user_id falls back to the locally stored profile.
     */
    private void showRank(List<TiKuRankModel.TiKuRank> rankList){
        if (AppUtils.isEmpty(rankList)){
            showMyUserInfo();
        }else{
            TiKuRankModel.TiKuRank currRank=rankList.get(0);
            if (TextUtils.isEmpty(currRank.user_id)){
                showMyUserInfo();
            }else{
                myAvatarView.setImageUrl(currRank.avatar);
                myNameView.setText(currRank.nickname);
                if (rankType==0){
                    // For type 0 a missing or zero count shows "-"; otherwise a total_num of "12",
                    // for example, is shown as "12道".
                    if (TextUtils.isEmpty(currRank.total_num) || "0".equals(currRank.total_num)){
                        myScoreView.setText("-");
                    }else{
                        myScoreView.setText(currRank.total_num+"道");
                    }
                }else {
                    myScoreView.setText(formatTrueRate(currRank.true_rate));
                }

                // Only places 1 to 50 are shown as a number, e.g. rank_num 7 gives "第7名"; 0,
                // negative values and 51 or more show no ranking.
                if (currRank.rank_num>0 && currRank.rank_num<51){
                    myRankView.setText("第"+currRank.rank_num+"名");
                }else {
                    myRankView.setText("无排名");
                }
            }

        }
    }

    /**
     * Shows the stored profile with placeholder score and rank, for when the reply holds no entry
     * for the viewer.
     */
    private void showMyUserInfo(){
        UserInfoModelNew uimn=AppPrefs.getUserInfo();
        myAvatarView.setImageUrl(uimn.avatar);
        myNameView.setText(uimn.nickname);
        myScoreView.setText("-");
        myRankView.setText("无排名");
    }

    private String formatDate(){
        // Month and day are two digits each, followed by Chinese month and day suffixes.
        SimpleDateFormat fmat=new SimpleDateFormat("MM月dd日", Locale.CHINA);
        Date today=new Date();
        return fmat.format(today);
    }

    /**
     * The rate is a fraction scaled to a percent with at most one decimal: 0.873 becomes 87.3 and
     * then "87.3%对". Zero, and any exception thrown while formatting, give "0%对".
     */
    private String formatTrueRate(float rate){
        String result="0%对";
        try{
            if (0f == rate){
                result = "0%对";
            }else{
                result= new DecimalFormat(".#").format(rate*100)+"%对";
            }
        }catch (Exception e){

        }
        return result;
    }

}
