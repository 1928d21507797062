/*
 * Looks up configuration values by key through a shared resolver, always under the fixed namespace
 * "plkuaikan".
 */
package com.pelrizo.happlaylet.config;

import com.google.gson.Gson;

public class RemoteConfig {
    static {
        new Gson();
    }

    public static String getValue(String key) {
        return support.common.core.util.ValueResolver.getInstance().resolve("plkuaikan", key);
    }
}
