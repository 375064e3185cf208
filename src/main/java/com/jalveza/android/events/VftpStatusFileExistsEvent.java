package com.jalveza.android.events;

/**
 * The watch answered that the file already exists.
 */
public class VftpStatusFileExistsEvent {
}
