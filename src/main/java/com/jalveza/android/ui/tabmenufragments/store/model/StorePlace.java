package com.jalveza.android.ui.tabmenufragments.store.model;

/**
 * One row of the store's landing page: a title, a summary, three preview images and whether the
 * row holds something new. The empty instance stands for the slideshow header.
 */
public class StorePlace {

    private String title;
    private String summary;
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;
    private boolean newInStore;

    public StorePlace() {
    }

    public StorePlace(String title, String summary, String imageUrl1, String imageUrl2, String imageUrl3, boolean newInStore) {
        this.title = title;
        this.summary = summary;
        this.imageUrl1 = imageUrl1;
        this.imageUrl2 = imageUrl2;
        this.imageUrl3 = imageUrl3;
        this.newInStore = newInStore;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    public boolean isNewInStore() {
        return newInStore;
    }

    public void setNewInStore(boolean newInStore) {
        this.newInStore = newInStore;
    }
}
