package com.taobao.weex.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host SDK's JSON helper: a JSON array as a list of the given class.
 */
public class WXJsonUtils {

    public static <T> List<T> getList(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        List<T> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        return list == null ? new ArrayList<>() : list;
    }
}
