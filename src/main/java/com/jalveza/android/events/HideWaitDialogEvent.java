package com.jalveza.android.events;

/**
 * Event used to hide the waiting dialog.
 */
public class HideWaitDialogEvent {
}
