package com.fenraren.tool;

import com.google.gson.Gson;

/**
 * One shared Gson for the JSON replies sent to Unity.
 */
public class GsonTool {
    private static final Gson gson = new Gson();

    public static String toJson(Object obj){
        return gson.toJson(obj);
    }
}
