package com.jalveza.android.events;

/**
 * The watch answered that the file was not found.
 */
public class VftpStatusFileNotFoundStatus {
}
