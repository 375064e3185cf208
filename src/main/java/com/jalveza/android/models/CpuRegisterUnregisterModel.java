/*
 * Holds a CPU id, a new CPU id and btName, all set once in the constructor. There are no
 * accessors, and the constructor takes newCpuId before btName.
 */
package com.jalveza.android.models;

public class CpuRegisterUnregisterModel {
    private String cpuId;
    private String btName;
    private String newCpuId;

    public CpuRegisterUnregisterModel(String cpuId, String newCpuId, String btName) {
        this.cpuId = cpuId;
        this.newCpuId = newCpuId;
        this.btName = btName;
    }
}
