/*
 * The signed-in user's profile, kept in AppConfig.userInfo after login or payment. The flag fields
 * such as is_vip, is_weixin and is_tel are strings, not booleans, as the server sends them.
 */
package com.tm.face.http.model;

public class UserInfo {
    private String id;
    private String nickname;
    private String avatar;
    private String is_vip;
    private String vip_time;
    private String is_weixin;
    private String is_tel;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getVip_time() {
        return vip_time;
    }

    public String getIs_weixin() {
        return is_weixin;
    }

    public String getIs_tel() {
        return is_tel;
    }
}
