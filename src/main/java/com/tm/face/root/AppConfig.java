package com.tm.face.root;

import com.tm.face.http.model.UserInfo;
import com.tm.face.http.model.VersionStat;
import com.tm.face.utils.Super;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * App-wide state: the signed-in user, the server's config, the settings file and the store mode.
 */
public class AppConfig {
    public static UserInfo userInfo;
    public static VersionStat config;
    /** Before this time no splash ad is shown. */
    public static String extTime = "2021-09-01 00:00:00";
    private static Properties properties;

    /** The settings of assets/config.properties, loaded once. */
    public static synchronized Properties getConfig() {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = Super.getContext().getAssets().open("config.properties")) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }

    /** The store this build was made for, from the UMENG_CHANNEL meta-data. */
    public static PhoneMode getPhoneMode() {
        return "yyb".equals(Super.getApplicationMeta("UMENG_CHANNEL")) ? PhoneMode.STORE_YYB : PhoneMode.STORE_OTHER;
    }

    public enum PhoneMode {
        STORE_YYB, STORE_OTHER
    }
}
