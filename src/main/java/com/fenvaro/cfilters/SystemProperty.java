/*
 * Reads Android system properties by running getprop and caches each key's first output line, and
 * getInt parses that line with a fallback default.
 */
package com.fenvaro.cfilters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 从系统来获取一些配置.
 */
class SystemProperty {
    /**
     * key: String
     * value: String
     */
    private static Map<String, String> cache = new HashMap<>();

    /**
     * 获取 int 类型的配置.
     *
     * @param key          key.
     * @param defaultValue 当发生错误时, 默认的返回值.
     * @return value.
     */
    public static int getInt(String key, int defaultValue) {
        // Keys longer than 31 characters throw instead of returning the default.
        if (key.length() > 31) {
            throw new IllegalArgumentException("key.length > 31");
        }
        int value;
        try {
            // Any failure falls back to defaultValue: an I/O error, an interrupt, no output (a
            // null line) or non-numeric text.
            value = Integer.parseInt(getProperty(key));
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 获取一个系统配置. 使用系统命令。
     *
     * @param key key.
     * @return value.
     */
    private static String getProperty(String key) throws IOException, InterruptedException {
        // Results are cached per key, including null, so each key runs getprop at most once.
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        Process process = Runtime.getRuntime().exec("/system/bin/getprop " + key);
        // Waits for the command to exit before reading its first output line.
        process.waitFor();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String value = bufferedReader.readLine();
        bufferedReader.close();
        process.destroy();
        cache.put(key, value);
        return value;
    }
}
