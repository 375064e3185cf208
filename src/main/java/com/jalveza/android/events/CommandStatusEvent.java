/*
 * Reports the state of a command identified by its UUID as SUCCESS, FAIL or PROGRESS, together
 * with a packet index and a total packet count. Nothing here checks that the index lies within the
 * total or what base it counts from, so receivers must follow the sender's convention.
 */
package com.jalveza.android.events;

import java.util.UUID;

public class CommandStatusEvent {

    public enum Status {
        SUCCESS, FAIL, PROGRESS
    }

    private UUID commandUuid;
    private Status status;
    private int packetIndex;
    private int totalPackets;

    public CommandStatusEvent(UUID commandUuid, Status status, int packetIndex, int totalPackets) {
        this.commandUuid = commandUuid;
        this.status = status;
        this.packetIndex = packetIndex;
        this.totalPackets = totalPackets;
    }

    public Status getStatus() {
        return status;
    }

    public UUID getCommandUuid() {
        return commandUuid;
    }

    public int getPacketIndex() {
        return packetIndex;
    }

    public int getTotalPackets() {
        return totalPackets;
    }
}
