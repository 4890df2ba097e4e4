package com.jalsaza.universitypie.utils;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;

/**
 * 网络请求回调，返回值按T解析（T为String时回传原始数据），在主线程回调
 */
public abstract class ResponseCallback<T> {

    public abstract void onSuccess(T response);

    public void onError(VolleyError error) {
        showDefaultError();
    }

    public void showDefaultError() {
        CommonUtils.showShortToast(R.string.connect_server_fail);
    }

    /**
     * 提示接口返回的错误信息，没有返回数据时提示解析失败
     */
    public void showError(InterfaceResponseBase model) {
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (model.errmsg != null && model.errmsg.length() > 0) {
            CommonUtils.showShortToast(model.errmsg);
        } else {
            showDefaultError();
        }
    }

    /**
     * 返回数据无法解析或errcode不为0时提示并返回true
     */
    public boolean isErrorResponse(String response) {
        InterfaceResponseBase base = RequestManager.getInstance().fromJson(response, InterfaceResponseBase.class);
        return !isOk(base);
    }

    public boolean isOk(Object response) {
        if (response == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            return false;
        }
        if (response instanceof InterfaceResponseBase && !"0".equals(((InterfaceResponseBase) response).errcode)) {
            CommonUtils.showShortToast(((InterfaceResponseBase) response).errmsg);
            return false;
        }
        return true;
    }
}
