/*
 * Holds one command's list of DataMessage parts with an integer priority and a type string; the
 * list passed in is stored and returned as the same instance, and only the priority can change
 * after construction.
 */
package com.jalveza.android.service.ble.queue;

import com.jalveza.android.service.ble.messages.DataMessage;

import java.util.ArrayList;

public class QueueCommand {

    private ArrayList<DataMessage> serializedCommand;
    private int priority;
    private String type;

    /**
     * Instantiates a new queue command.
     * @param command the command ArrayList communication
     */
    public QueueCommand(ArrayList<DataMessage> command, int priority, String type){
        this.serializedCommand = command;
        this.priority = priority;
        this.type = type;
    }

    /**
     * Gets the serialized command.
     */
    public ArrayList<DataMessage> getSerializedCommand(){
        return serializedCommand;
    }

    public int getPriority() {
        return priority;
    }

    public String getType() {
        return type;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
