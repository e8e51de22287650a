/*
 * Gson model of a channel-list reply holding a status and a list of channels. Both directions use
 * a Gson limited to @Expose fields, so Channel's selected, extra and enabled are neither read nor
 * written.
 */
package com.obdatra.android.impl.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class ListChannelResponse {
    @Expose
    @SerializedName("status")
    private String status;
    static String responseName = "ListChannelResponse";

    @Expose
    @SerializedName("channels")
    List<Channel> channels;
    @Override
    public String toString() {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        return gson.toJson(this, ListChannelResponse.class);
    }
    /**
     * Reparses the org.json object's text with the same expose-only Gson, so unannotated Channel
     * fields keep their defaults: selected false, extra null and enabled true.
     */
    public static ListChannelResponse fromJson(JSONObject jsonObject) {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        return gson.fromJson(jsonObject.toString(), ListChannelResponse.class);
    }

    public String getStatus() {
        return status;
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
