package com.wx.jbk.net;

import android.app.Activity;

import com.wx.jbk.net.response.BaseResponse;
import com.xiangzi.libcommon.utils.JkToastUtils;

/**
 * Handles a reply whose ret_code is not "1" by showing the server's message.
 */
public class NetActionHelper {
    private static final NetActionHelper INSTANCE = new NetActionHelper();

    public static NetActionHelper getInstance() {
        return INSTANCE;
    }

    public void action(Activity activity, BaseResponse response) {
        JkToastUtils.showCenterToast(response.getMsg());
    }
}
