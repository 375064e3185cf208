/*
 * Describes one element of a layout as a mostly private bean: placement, type, dimensions,
 * resource references, a default stream and an optional data source. The nested DataSource and
 * RemoteMethod classes hold public fields, and the Type enum lists the element kinds by label.
 * Some fields have only a getter, so nothing in this class sets them.
 */
package com.jalveza.android.models;

import java.util.List;

public class Element {

    private ResourceReference fontResource;
    private String alignment;
    private Integer id;
    private PlacementPosition placement;
    /**
     * Kept as a String rather than as the Type enum, so any value can be stored; Type.getLabel()
     * yields the matching strings.
     */
    private String type;

    private Integer length;

    private Integer thickness;

    private Integer shadow;

    private Integer zIndex;

    private ResourceReference image;

    private Integer offset;

    private ResourceReference imgResource;

    private Integer maxWidth;

    private Integer maxHeight;

    /**
     * Like defaultValue and datasource, this has a getter but no setter, and the class has no
     * constructor that assigns it.
     */
    private StreamChannelSettings defaultStreamChannelSettings;

    private String defaultStreamUUID;

    private String defaultValue;

    /**
     * Boxed, so an unset value reads back from getInverse as null rather than false.
     */
    private Boolean inverse;
    
    private DataSource datasource;
    
    /**
     * Static nested class, so it can be created without an Element instance.
     */
    public static class DataSource {
    	
    	/**
    	 * Has no initializer, so it is null until assigned.
    	 */
    	public List<String> requirements;

    	public RemoteMethod remoteMethod;

    	public String destinationType;

    }
    
    /**
     * Also used by EventDestination.ButtonWatch for its remoteMethod field.
     */
    public static class RemoteMethod {
    	
    	public String method;
    	
    	public String type;

    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAlignment() {
        return alignment;
    }

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public Integer getMaxHeight() {
        return maxHeight;
    }

    public ResourceReference getFontResource() {
        return fontResource;
    }

    public String getDefaultStreamUUID() {
        return defaultStreamUUID;
    }

    public ResourceReference getImgResource() {
        return imgResource;
    }

    /**
     * Returns the boxed field as it is, with no null-to-false default.
     */
    public Boolean getInverse(){
        return inverse;
    }

    public StreamChannelSettings getDefaultStreamChannelSettings(){
        return defaultStreamChannelSettings;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public void setMaxWidth(Integer maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(Integer maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setFontResource(ResourceReference fontResource) {
        this.fontResource = fontResource;
    }

    public void setDefaultStreamUUID(String defaultStreamUUID) {
        this.defaultStreamUUID = defaultStreamUUID;
    }

    public void setInverse(Boolean inverse){
        this.inverse = inverse;
    }

    public PlacementPosition getPlacement() {
        return placement;
    }

    public void setPlacement(PlacementPosition placement) {
        this.placement = placement;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImgResource(ResourceReference imgResource) {
        this.imgResource = imgResource;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getThickness() {
        return thickness;
    }

    public void setThickness(Integer thickness) {
        this.thickness = thickness;
    }

    public Integer getShadow() {
        return shadow;
    }

    public void setShadow(Integer shadow) {
        this.shadow = shadow;
    }

    /**
     * The getter and setter keep the lowercase z of the field name, not getZIndex.
     */
    public Integer getzIndex() {
        return zIndex;
    }

    public void setzIndex(Integer zIndex) {
        this.zIndex = zIndex;
    }

    public ResourceReference getImage() {
        return image;
    }

    public void setImage(ResourceReference image) {
        this.image = image;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public DataSource getDatasource()
    {
        return datasource;
    }

    /**
     * Each constant's label is exactly its own name, so getLabel() returns the same text as
     * name(); for example LINE_ELEMENT.getLabel() is "LINE_ELEMENT".
     */
    public enum Type {
        HOUR_BITMAP("HOUR_BITMAP"),
        MINUTE_BITMAP("MINUTE_BITMAP"),
        SECOND_BITMAP("SECOND_BITMAP"),
        HOUR_NORMAL("HOUR_NORMAL"),
        MINUTE_NORMAL("MINUTE_NORMAL"),
        SECOND_NORMAL("SECOND_NORMAL"),
        TEXT_ELEMENT("TEXT_ELEMENT"),
        LONG_TEXT_ELEMENT("LONG_TEXT_ELEMENT"),
        BITMAP_ELEMENT("BITMAP_ELEMENT"),
        BACKGROUND_ELEMENT("BACKGROUND_ELEMENT"),

        ANALOG_DAY_ELEMENT("ANALOG_DAY_ELEMENT"),
        LINE_ELEMENT("LINE_ELEMENT"),
        STATIC_TIME_ELEMENT("STATIC_TIME_ELEMENT");

        private String label;

        Type(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }
}
