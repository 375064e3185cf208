package com.jalveza.android.events;

/**
 * Progress of the language file transfer to the watch; (0, 0) means the transfer is done.
 */
public class LanguageFileProgress {

    private int currentPackage;
    private int totalPackets;

    public LanguageFileProgress(int currentPackage, int totalPackets) {
        this.currentPackage = currentPackage;
        this.totalPackets = totalPackets;
    }

    public int getCurrentPackage() {
        return currentPackage;
    }

    public int getTotalPackets() {
        return totalPackets;
    }
}
