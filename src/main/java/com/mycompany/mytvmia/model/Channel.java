/*
 * One entry of a category's channel list as Gson fills it; ChansActivity shows chanName as the
 * row's text and loads picture into the row's image.
 */
package com.mycompany.mytvmia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Channel implements Serializable {
    @Expose
    private String chanName;
    /**
     * The URL of the channel's picture.
     */
    @Expose
    private String picture;

    public String getChanName() {
        return chanName;
    }

    public String getPicture() {
        return picture;
    }
}
