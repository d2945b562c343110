package com.brinerex.forphone.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Root object of the server's answers: {"data":[...]}.
 */
public class ObjectJson<T> {
    /**
     * Filled by Gson. It stays null when the answer has no "data" field.
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    /**
     * Gson type of ObjectJson of the given item class.
     */
    public static Type getType(Class<?> itemClass) {
        // For example, getType(App.class) stands for ObjectJson<App>, so Gson builds App items
        // instead of maps.
        return TypeToken.getParameterized(ObjectJson.class, itemClass).getType();
    }
}
