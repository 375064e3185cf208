/*
 * Shared store constants: three string keys, a result code of 100 and a highest rating of 5.
 */
package com.jalveza.android.ui.tabmenufragments.store.helpers;

public class StoreHelper {

    public static final String STORE_ELEMENT_ITEM_KEY = "item";
    public static final String STORE_ELEMENT_RATING_KEY = "item_rating";
    public static final String STORE_RATING_RESULT_KEY = "rating_result_data";

    public static final int STORE_RESULT_RATING = 100;
    public static final int MAX_RATING = 5;
}
