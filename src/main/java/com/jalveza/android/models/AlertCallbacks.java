package com.jalveza.android.models;

/**
 * A button callback of a watch alert: the system callback (key), the button event (index) and
 * the argument it is evaluated with.
 */
public class AlertCallbacks {

    private String eval;
    private int key;
    private int index;

    public AlertCallbacks(String eval, int key, int index) {
        this.eval = eval;
        this.key = key;
        this.index = index;
    }

    public String getEval() {
        return eval;
    }

    public int getKey() {
        return key;
    }

    public int getIndex() {
        return index;
    }
}
