/*
 * Gson target for the categories reply; getCategories gives null when the reply has no categories
 * field.
 */
package com.mycompany.mytvmia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ResponseCategories implements Serializable {
    @Expose
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
