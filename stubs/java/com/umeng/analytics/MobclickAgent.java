// Stand-in for the analytics SDK (not rebuilt here): nothing is collected or sent, and there is
// no OAID on this machine.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
