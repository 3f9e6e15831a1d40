/*
 * Parses a JSON reply into a Result that holds a list of the given class.
 */
package cn.lanbedor.ibst.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import cn.lanbedor.ibst.Bean.Result;

/**
 * JSON replies wrapped in Result.
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> Result<List<T>> fromJsonArray(String json, Class<T> clazz) {
        // The element class is passed in because erasure hides T; the nested type token makes Gson
        // build T objects rather than maps.
        return gson.fromJson(json, TypeToken.getParameterized(Result.class,
                TypeToken.getParameterized(List.class, clazz).getType()).getType());
    }
}
