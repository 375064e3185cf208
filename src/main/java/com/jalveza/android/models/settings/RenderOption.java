package com.jalveza.android.models.settings;

/**
 * How a setting's input is drawn: data type, search-as-you-type with its minimum length, the
 * control type, its order on screen and a hint.
 */
public class RenderOption {
    private String dataType;
    private boolean asYouType;
    private int minChars;
    private String type;
    private int order;
    private String hint;

    public String getDataType() {
        return dataType;
    }

    public boolean getAsYouType() {
        return asYouType;
    }

    public int getMinChars() {
        return minChars;
    }

    public String getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public String getHint() {
        return hint;
    }
}
