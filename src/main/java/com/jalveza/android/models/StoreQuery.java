/*
 * Holds one store page. The data can be replaced through setData, while message is set once by the
 * constructor and has no getter.
 */
package com.jalveza.android.models;

/**
 * One page of the store: {message, data:{apps}}.
 */
public class StoreQuery {

    private String message;
    private Apps data;

    public StoreQuery(String message, Apps data) {
        this.message = message;
        this.data = data;
    }

    public Apps getData() {
        return data;
    }

    public void setData(Apps data) {
        this.data = data;
    }
}
