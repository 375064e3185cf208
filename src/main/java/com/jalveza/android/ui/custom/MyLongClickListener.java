package com.jalveza.android.ui.custom;

import android.content.ClipData;
import android.view.View;

/**
 * Starts dragging the long-pressed view. The view itself is the drag's local state, which the
 * drop targets read back with DragEvent.getLocalState.
 */
public class MyLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        view.startDrag(data, shadowBuilder, view, 0);
        return true;
    }
}
