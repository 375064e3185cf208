/*
 * Base for queued BLE commands. Each command holds a message header (BaseMessage), a priority that
 * defaults to MEDIUM, a timestamp and a UUID, and subclasses turn their own fields into the
 * messages to send. PriorityComparator orders commands by priority and then timestamp. Subclasses
 * implement Parcelable so a command and its UUID can be written to and rebuilt from a Parcel.
 */
package com.jalveza.android.service.ble.queue;

import android.os.Parcelable;

import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseCommand implements Parcelable {

	private static final Logger log = LoggerFactory.getLogger(BaseCommand.class);

	public enum Priority {
		LOW,
		MEDIUM,
		HIGH
    }

	private UUID uuid;

	/**
	 * Leaves the header and UUID null and the timestamp 0; subclasses assign the UUID themselves.
	 */
	protected BaseCommand() {

	}

	protected BaseCommand(BaseMessage base, Priority p, long timestamp) {
		this.cmdBase = base;
		this.priority = p;
		this.timestamp = timestamp;
	}

	public UUID getUuid() {
		return this.uuid;
	}

	private BaseMessage cmdBase;
	private Priority priority = Priority.MEDIUM;
	private long timestamp;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	protected void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public Priority getPriority() {
		return this.priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;

	}

	protected void setCommandBase(BaseMessage base) {
		this.cmdBase = base;
	}

	/**
	 * Subclasses pass this as the header of every DataMessage they build; it is null unless a
	 * constructor or setCommandBase assigned it.
	 */
	protected BaseMessage getCommandBase() {
		return cmdBase;
	}

	/**
	 * Get the list of messages to be transferred for this command
	 * @return	List of messages
	 */
	public abstract List<BtMessage> getTransferMessages();
}
