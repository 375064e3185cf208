/*
 * Holds the list of SoftwareUpdateData images that SoftwareUpdateModel carries.
 */
package com.jalveza.android.models;

import java.io.Serializable;
import java.util.List;

public class UpdateData implements Serializable {

    List<SoftwareUpdateData> images;

    /**
     * Keeps the caller's list itself, so later changes to that list show through here.
     */
    public UpdateData(List<SoftwareUpdateData> list) {
        this.images = list;
    }

    public List<SoftwareUpdateData> getImages() {
        return images;
    }

    public void setImages(List<SoftwareUpdateData> images) {
        this.images = images;
    }
}
