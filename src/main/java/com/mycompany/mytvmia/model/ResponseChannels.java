/*
 * Gson target for a channel-list reply: status fields next to a data object that wraps the list,
 * following the JSON nesting {"data":{"channels":[...]}}. TvService sends data with an empty list
 * even when it reports an error, so getData().getChannels() is not null in the tests. The
 * opstatus, sessUid and errorMsg fields are kept as strings, and "1" means success.
 */
package com.mycompany.mytvmia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ResponseChannels implements Serializable {
    @Expose
    private String opstatus;
    @Expose
    private String sessUid;
    @Expose
    private String errorMsg;
    @Expose
    private Data data;

    public String getOpstatus() {
        return opstatus;
    }

    public String getSessUid() {
        return sessUid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Nested only to mirror the JSON; it adds nothing beyond holding the list.
     */
    public static class Data implements Serializable {
        @Expose
        private List<Channel> channels;

        public List<Channel> getChannels() {
            return channels;
        }
    }
}
