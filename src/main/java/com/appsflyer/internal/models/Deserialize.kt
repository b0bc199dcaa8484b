package com.appsflyer.internal.models

import org.json.JSONObject

/** Builds a model from its JSON form. */
public interface Deserialize<T> {
    public fun fromJson(json: JSONObject): T
}
