/*
 * Records a runtime name as shared static state and resolves it to a RuntimePlatform, which
 * ReaderManager uses to choose its interceptor.
 */
package com.welranix.gamehdsdk.interceptor;

import java.util.HashMap;
import java.util.Map;

public class Platform {

    public enum RuntimePlatform {
        JAVA, HIPPO, NATIVE, UNITY, COCOS2D, HTML5
    }

    /**
     * Keys are case-sensitive, so "hippo" does not match "Hippo".
     */
    private static Map<String, RuntimePlatform> platformMap = new HashMap<String, RuntimePlatform>();

    static {
        platformMap.put("Java", RuntimePlatform.JAVA);
        platformMap.put("Hippo", RuntimePlatform.HIPPO);
        platformMap.put("Native", RuntimePlatform.NATIVE);
        platformMap.put("Unity", RuntimePlatform.UNITY);
        platformMap.put("Cocos2d", RuntimePlatform.COCOS2D);
        platformMap.put("Html5", RuntimePlatform.HTML5);
    }

    private static String platform;

    public static void setPlatform(String p) {
        platform = p;
    }

    public static RuntimePlatform platform() {
        // An unset (null) or unknown name falls back to JAVA.
        if (platformMap.containsKey(platform)) {
            return platformMap.get(platform);
        } else {
            return RuntimePlatform.JAVA;
        }
    }
}
