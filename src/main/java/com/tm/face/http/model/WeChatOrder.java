/*
 * Filled from the order reply. PayCardActivity keeps order_id to check payment later and copies
 * the other seven fields one by one into the WeChat PayReq.
 */
package com.tm.face.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * An order and the fields of the WeChat pay request that pays it.
 */
public class WeChatOrder {
    private String order_id;
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * "package" is a Java keyword, so the JSON key is mapped onto package_value.
     */
    @SerializedName("package")
    private String package_value;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getOrder_id() {
        return order_id;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage_value() {
        return package_value;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
