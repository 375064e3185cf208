/*
 * Mutable log record of watch counters (notifications, glances, BLE traffic, connects and
 * disconnects, button, backlight and shaker use), a battery level, a disconnect period, an offset
 * and a timestamp identity. Values go in through setters, and offset is the only field with a
 * getter. Every int counter is 0 until set.
 */
package com.jalveza.android.models;

public class WatchLogDataModel {

    private int offset;
    /**
     * Null until setId runs.
     */
    private Identity id;
    private int noNot;
    private int noGlances;
    private int noRxBLE;
    private int noTxBLE;
    private int noDisconn;
    private int noConn;
    private int noButtonPress;
    private int noBacklightActivations;
    private int noShakerActivations;
    private int batteryLevel;
    private int disconnectPeriod;

    public WatchLogDataModel() {

    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setNoNot(int noNot) {
        this.noNot = noNot;
    }

    public void setNoGlances(int noGlances) {
        this.noGlances = noGlances;
    }

    public void setNoRxBLE(int noRxBLE) {
        this.noRxBLE = noRxBLE;
    }

    public void setNoTxBLE(int noTxBLE) {
        this.noTxBLE = noTxBLE;
    }

    public void setNoDisconn(int noDisconn) {
        this.noDisconn = noDisconn;
    }

    public void setNoConn(int noConn) {
        this.noConn = noConn;
    }

    public void setNoButtonPress(int noButtonPress) {
        this.noButtonPress = noButtonPress;
    }

    public void setNoBacklightActivations(int noBacklightActivations) {
        this.noBacklightActivations = noBacklightActivations;
    }

    public void setNoShakerActivations(int noShakerActivations) {
        this.noShakerActivations = noShakerActivations;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setDisconnectPeriod(int disconnectPeriod) {
        this.disconnectPeriod = disconnectPeriod;
    }

    /**
     * Each call builds a new Identity, replacing the previous one, and stores the given int
     * timestamp in it; no getter exposes this object.
     */
    public void setId(int ts) {
        this.id = new Identity();
        this.id.ts = ts;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Private inner class, so only this outer class can create or read it; its public ts field is
     * visible just within that scope.
     */
    private class Identity {
        public int ts;
    }
}
