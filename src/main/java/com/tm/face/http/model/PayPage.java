package com.tm.face.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * A pay page: its type, the pay channel and its offers. Travels as the "PayIntentInfo" extra.
 */
public class PayPage implements Serializable {
    private String pay_page;
    private String pay_type;
    private List<PayInfo> payInfo;

    public String getPay_page() {
        return pay_page;
    }

    public String getPay_type() {
        return pay_type;
    }

    public List<PayInfo> getPayInfo() {
        return payInfo;
    }

    /**
     * One offer, as its card shows it.
     */
    public static class PayInfo implements Serializable {
        private String pay_id;
        private String title;
        private String price;
        private String describe;

        public String getPay_id() {
            return pay_id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
