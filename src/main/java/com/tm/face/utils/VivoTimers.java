/*
 * Decides audit mode: true when the current time is before a fixed cutoff and the stored user has
 * neither is_weixin nor is_tel equal to "2".
 */
package com.tm.face.utils;

import com.tm.face.root.AppConfig;

public class VivoTimers {

    public static boolean isTimer(){
        long current = System.currentTimeMillis();//当前时间毫秒数
        return current <  com.tm.face.utils.Time.getTime("2021-10-14 00:00:00");
    }

    public static boolean isLogin(){
        if (AppConfig.userInfo.getIs_weixin().equals("2") ||
                AppConfig.userInfo.getIs_tel().equals("2")) {
            LogUtils.e("用户已登录");
            return true;
        }else{
            LogUtils.e("用户未登录");
            return false;
        }
    }

    //返回TRUE为审核
    public static boolean isAudit(){
        return isTimer() && !isLogin();
    }
}
