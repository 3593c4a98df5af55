/*
 * Serializable holder for one channel response, the channels of the category picked last; @Expose
 * keeps the field visible to Gson instances built to skip unannotated fields.
 */
package com.mycompany.mytvmia.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SelectedCategory implements Serializable {
    @Expose
    private ResponseChannels selectedCatChans;

    public SelectedCategory() {}

    public ResponseChannels getSelectedCatChans() {
        return selectedCatChans;
    }

    public void setSelectedCatChans(ResponseChannels selectedCatChans) {
        this.selectedCatChans = selectedCatChans;
    }
}
