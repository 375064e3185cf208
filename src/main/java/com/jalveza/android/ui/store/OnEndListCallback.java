/*
 * Callback that is handed a page number; the store search list uses it to fetch that page.
 */
package com.jalveza.android.ui.store;

public interface OnEndListCallback {
    void execute(int page);
}
