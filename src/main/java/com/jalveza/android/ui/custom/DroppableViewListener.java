/*
 * Callbacks for dragging a view over drop targets: the drag starts, the view moves, it enters or
 * leaves a target, it is dropped on one, and the drag ends.
 */
package com.jalveza.android.ui.custom;

import android.view.View;

public interface DroppableViewListener {

    void viewEnteredTarget(View view, View target);

    void viewLeftTarget(View view, View target);

    void viewBeganDragging(View view);

    void viewEndedDragging(View view);

    void viewDidMove(View view);

    void viewDroppedOnTarget(View view, View target);
}
