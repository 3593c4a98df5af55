/*
 * One category as Gson fills it from the service's categories list; only @Expose fields are read,
 * and each getter gives null when the JSON lacks that field.
 */
package com.mycompany.mytvmia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Category implements Serializable {
    @Expose
    private String catId;
    @Expose
    private String catName;
    /**
     * The URL of the category's picture.
     */
    @Expose
    private String picture;

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getPicture() {
        return picture;
    }
}
