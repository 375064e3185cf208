/*
 * Read-only description of one watch hand: offset, placement, type, image reference, length,
 * thickness, shadow and stacking order. There are no setters, so the fields keep their null
 * defaults unless filled reflectively.
 */
package com.jalveza.android.models;

public class WatchHand {

    /**
     * Six type names: a normal and a bitmap variant for each of the hour, minute and second hands.
     * Nothing in this class checks type against these values.
     */
    public static final String HOUR_NORMAL = "hour_normal";
    public static final String MINUTE_NORMAL = "minute_normal";
    public static final String SECOND_NORMAL = "second_normal";
    public static final String HOUR_BITMAP = "hour_bitmap";
    public static final String MINUTE_BITMAP = "minute_bitmap";
    public static final String SECOND_BITMAP = "second_bitmap";

    private Integer offset;
    private PlacementPosition placement;
    private String type;
    private ResourceReference image;
    private Integer length;
    private Integer thickness;
    private Integer shadow;
    private Integer zIndex;

    /**
     * The sole constructor sets nothing, so each getter returns null on a plain new instance.
     */
    public WatchHand() {

    }

    public Integer getOffset() {
        return offset;
    }

    public PlacementPosition getPlacement() {
        return placement;
    }

    public ResourceReference getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public Integer getLength() {
        return length;
    }

    public Integer getThickness() {
        return thickness;
    }

    public Integer getShadow() {
        return shadow;
    }

    public Integer getzIndex() {
        return zIndex;
    }
}
