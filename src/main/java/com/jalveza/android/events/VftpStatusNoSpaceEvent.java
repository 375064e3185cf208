package com.jalveza.android.events;

/**
 * The watch answered that it has no space for the file.
 */
public class VftpStatusNoSpaceEvent {
}
