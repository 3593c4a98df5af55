/*
 * The logged-in user as Gson reads it; only id is kept, and this is what UserManager stores as
 * JSON.
 */
package com.mycompany.mytvmia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class User implements Serializable {
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
