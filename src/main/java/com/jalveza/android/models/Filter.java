/*
 * Pairs one field name with a list of values, both public and set by the constructor.
 */
package com.jalveza.android.models;

import java.util.List;

public class Filter {

    public String fieldName;

    public List<String> fieldValue;

    public Filter(String fieldName, List<String> fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }
}
