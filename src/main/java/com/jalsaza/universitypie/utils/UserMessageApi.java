package com.jalsaza.universitypie.utils;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.EventBusModel.UnreadMessageNumChange;
import com.jalsaza.universitypie.model.MyInterface.StringIntResulCallback;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.interfaceModel.UserMessageModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 用户消息、关注、分享相关接口
 */
public class UserMessageApi {

    private static UserMessageApi instance;

    public static synchronized UserMessageApi getInstance() {
        if (instance == null) {
            instance = new UserMessageApi();
        }
        return instance;
    }

    /**
     * 未读消息列表
     */
    public static class UnreadResponseModel extends InterfaceResponseBase {
        public List<UserMessageModel> res;
    }

    /**
     * 拉取未读消息数，保存并通知角标更新
     */
    public void refreshUnreadCount() {
        UserInfoModelNew user = AppPrefs.getUserInfo();
        if (TextUtils.isEmpty(user.user_id)) {
            return;
        }
        RequestManager.getInstance().post(UrlConstants.pullUnreadPath, null, new ResponseCallback<UnreadResponseModel>() {
            @Override
            public void onSuccess(UnreadResponseModel response) {
                if (response == null || !"0".equals(response.errcode) || response.res == null) {
                    return;
                }
                int num = 0;
                for (UserMessageModel message : response.res) {
                    num += message.unread_num;
                }
                AppPrefs.setUserUnreadNum(num);
                UnreadMessageNumChange change = new UnreadMessageNumChange();
                change.num = num;
                EventBus.getDefault().post(change);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 招致拿红包分享后的回调
     */
    public void requestRedPacketShare(String uid, String token, final StringResulCallback callback) {
        String url = String.format(UrlConstants.hongbaoShareCallbackUrl, uid, token);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                callback.onStringResul(response, true);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onStringResul("", false);
            }
        });
    }

    /**
     * 提交带用户uid、gkptoken的任务完成回调
     */
    public void postWithToken(Map<String, String> params) {
        UserInfoModelNew user = AppPrefs.getUserInfo();
        Map<String, String> map = new HashMap<String, String>(params);
        map.put("uid", user.user_id);
        map.put("gkptoken", AppUtils.getUserToken(user.user_id));
        RequestManager.getInstance().post(UrlConstants.taskCallbackUrl, map, null);
    }

    /**
     * 关注或取消关注用户
     */
    public static void followOrUnfollow(boolean follow, String userId, final StringTrueFalseResulCallback callback) {
        UserInfoModelNew user = AppPrefs.getUserInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", user.user_id);
        params.put("gkptoken", AppUtils.getUserToken(user.user_id));
        params.put("fuid", userId);
        String url = follow ? UrlConstants.focusUserUrl : UrlConstants.unfocusUserUrl;
        RequestManager.getInstance().post(url, params, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                callback.onStringResul(response, true, true);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                callback.onStringResul("", false, false);
            }
        });
    }

    /**
     * 佩戴（action为"1"）或取下（"0"）勋章
     */
    public static void showMedal(String medalId, String userId, String token, String action,
                                    final int position, final StringIntResulCallback callback) {
        String url = String.format(UrlConstants.showMedalUrl, medalId, userId, token, action);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                callback.onStringResul(response, position, true);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onStringResul("", position, false);
            }
        });
    }
}
