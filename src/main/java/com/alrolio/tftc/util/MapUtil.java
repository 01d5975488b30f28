/*
 * Reads map entries as strings and returns the default when the key is missing, the value is null,
 * or its text is blank by StringUtil.isBlank; getString and getStringValue only forward to the
 * other two. saveUserData serializes the UserSession instance with Gson and stores the JSON
 * through BaseApplication.appManager under "abs_user_data".
 */
package com.alrolio.tftc.util;

import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.user.UserSession;
import com.google.gson.Gson;

import java.util.Map;

public class MapUtil {

    public static String getStringOrEmpty(Map<String, Object> map, String key) {
        return getStringOrDefault(map, key, "");
    }

    public static String getStringOrDefault(Map<String, Object> map, String key, String defaultValue) {
        if (!map.containsKey(key) || map.get(key) == null || StringUtil.isBlank(map.get(key).toString())) {
            return defaultValue;
        }

        return map.get(key).toString();
    }

    public static String getString(Map<String, Object> map, String key, String defaultValue) {
        return getStringOrDefault(map, key, defaultValue);
    }

    public static String getStringValue(Map<String, Object> map, String key) {
        return getStringOrEmpty(map, key);
    }


    public static void saveUserData() {
        //保存用户资料
        Gson gson = new Gson();
        String data = gson.toJson(UserSession.getInstance());
        BaseApplication.appManager.putString("abs_user_data", data);
    }
}
