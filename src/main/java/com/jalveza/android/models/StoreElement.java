/*
 * Describes one store entry: identity, ordering, texts, images, a type string and optional flags.
 * Four Boolean fields are read through null-tolerant getters, so an unset flag counts as false,
 * while the remaining getters return fields as stored. Every field is a primitive, String or
 * Boolean, so the Serializable marker covers the whole object.
 */
package com.jalveza.android.models;

import java.io.Serializable;

public class StoreElement implements Serializable {

    private int id;
    private int orderId;
    private String contentPVersion;
    private String name;
    private String description;
    private String imgURL;
    private String uuid;
    private String type;
    /**
     * Unlike the other Boolean fields, newInStore is returned raw by getNewInStore and can come
     * back null.
     */
    private Boolean newInStore;
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private float rating;
    private String extendedDescription;
    private Boolean dynamicSettings;
    private String img;
    private String editImg;
    private Boolean needsAuth;
    private Boolean needsLocation;

    public StoreElement() {

    }

    /**
     * Leaves dynamicSettings, img, editImg, needsAuth and needsLocation null, so the three flag
     * getters report false until set.
     */
    public StoreElement(int id, int orderId, String contentPVersion, String name, String description, String imgURL, String uuid, String type, Boolean newInStore, float rating, String extendedDescription) {
        this.id = id;
        this.orderId = orderId;
        this.contentPVersion = contentPVersion;
        this.name = name;
        this.description = description;
        this.imgURL = imgURL;
        this.uuid = uuid;
        this.type = type;
        this.newInStore = newInStore;
        this.rating = rating;
        this.extendedDescription = extendedDescription;
    }

    /**
     * Maps an unset needsAuth to false; once setRequireUserAuth runs the field is never null
     * again, because that setter takes a primitive boolean.
     */
    public Boolean getRequireUserAuth() {
        return needsAuth == null ? false : needsAuth;
    }

    public Boolean getRequireLocation() {
        return needsLocation == null ? false : needsLocation;
    }
    
    /**
     * Only Boolean.TRUE yields true; setDynamicSettings(null) returns this getter to false.
     */
    public Boolean hasDynamicSettings() {
        return dynamicSettings == null ? false : dynamicSettings;
    }

    public void setRequireUserAuth(boolean flag) {
        this.needsAuth = flag;
    }

    public void setRequireLocation(boolean flag) {
        this.needsLocation = flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getContentPVersion() {
        return contentPVersion;
    }

    public void setContentPVersion(String contentPVersion) {
        this.contentPVersion = contentPVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Matches the exact, case-sensitive string STREAM: a type of "stream" or null gives false.
     */
    public boolean isStream() {
        if (type != null && type.equals("STREAM")) return true;
        else return false;
    }

    public Boolean getNewInStore() {
        return newInStore;
    }

    public void setNewInStore(Boolean newInStore) {
        this.newInStore = newInStore;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getExtendedDescription() {
        return extendedDescription;
    }

    public void setExtendedDescription(String extendedDescription) {
        this.extendedDescription = extendedDescription;
    }

    public void setDynamicSettings(Boolean dynamicSettings) {
        this.dynamicSettings = dynamicSettings;
    }

    /**
     * The image getter and setter use the img field, which is separate from imgURL.
     */
    public String getImage() {
        return img;
    }

    public void setImage(String img) {
        this.img = img;
    }

    /**
     * editImg is read and written only through this pair.
     */
    public String getEditImage() {
        return editImg;
    }

    public void setEditImage(String editImage) {
        this.editImg = editImage;
    }
}
