/*
 * Field-less marker event posted on the event bus while an install runs.
 */
package com.jalveza.android.ui.tabmenufragments.store.events;

public class DownloadInProgressEvent {
	public DownloadInProgressEvent() {
		super();
	}
}
