/*
 * Wraps one UpdateStatus from the watch for subscribers; the status is set at construction and has
 * no setter.
 */
package com.jalveza.android.events;

import com.jalveza.com.android.vos.update.UpdateStatus;

/**
 * Update status the watch reported.
 */
public class UpdateProgress {

    private UpdateStatus updateStatus;

    public UpdateProgress(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }
}
