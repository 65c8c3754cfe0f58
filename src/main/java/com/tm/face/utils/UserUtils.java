/*
 * Reports VIP status: true only when user info exists and its is_vip equals "1".
 */
package com.tm.face.utils;

import com.tm.face.root.AppConfig;

public class UserUtils {
    public static boolean isVip() {
        if (AppConfig.userInfo == null) return false;
        if (AppConfig.userInfo.getIs_vip().equals("1")) {
            return true;
        }
        return false;
    }
}
