package com.jalveza.android.service.ble.models;

/**
 * Receive buffer model
 * Used for assembling packets into a full Bluetooth message
 * Contains a data buffer and information about reception progress
 * member variables are read-only
 */
public class RxBuffer {

	private byte[] buffer;
	private short totalPackets;
	private short packets;
	private short index;
	private byte receptionId;
	
	/**
	 * Create a new buffer, with specified size
	 * @param size	Buffer size
	 */
	public RxBuffer(int size) {
		// Capacity is fixed here. initialize and add never grow it and return -1 instead.
		buffer = new byte[size];
		invalidate();
	}
	
	/**
	 * Used to start storing a full Bluetooth message into the buffer.
	 * Verifies if buffer is large enough to hold the data.
	 * Resets packet count. 
	 * @param buffer
	 * @param receptionID
	 * @param packets
	 * @return	0 if operation succeed
	 *         -1 if there's no more room in the buffer
	 */
	public int initialize(byte[] buffer, byte receptionID, short packets) {
		int status = 0;
		// On failure no field changes, so the previous reception state stays in place.
		if(buffer.length > this.buffer.length) // free space check
			status = -1;
		else {
			this.receptionId = receptionID;
			this.totalPackets = packets;
			
			System.arraycopy(buffer, 0, this.buffer, 0, buffer.length);//this will initialize data buffer
			
			// The first chunk counts as packet one. Later chunks go through add and are appended
			// after it.
			index = (short) buffer.length;//move receive index
			this.packets = 1;
		}
		return status;
	} 
	
	/**
	 * Append a new Bluetooth packet to existing Bluetooth message
	 * Checks if there's enough space left in the buffer
	 * @param data	New Bluetooth package to be added
	 * @return	0 if operation succeed
	 *         -1 if there's no more room in the buffer
	 */
	public int add(byte[] data) {
		int status = 0;
		// Example: with capacity 100 and index 90, a 20-byte packet is refused, and neither index
		// nor the packet count moves.
		if(index + data.length > buffer.length)//if there is no more room in the buffer
			status = -1;
		else {
			System.arraycopy(data, 0, buffer, (int) index, data.length);
			index += data.length;
			
			packets++;
		}
		return status;
	}
	
	/**
	 * Reset buffer values.
	 */
	public void invalidate() {
		index = 0; 
		// -1 marks that no reception is in progress.
		receptionId = -1;
		totalPackets = 0;
		packets = 0;
	}
	
	/**
	 * Read the current content of the buffer.
	 * @return	Current buffer content as a byte array
	 */
	public byte[] getBuffer() {
		// Returns a copy trimmed to the bytes received so far, so changing the result leaves the
		// internal array untouched.
		byte[] ret = new byte[index];
		System.arraycopy(buffer, 0, ret, 0, index);
		return ret;
	}
	
	/**
	 * Get the total number of packets that are necessary to complete a Bluetooth message
	 * @return	Total number of packets
	 */
	public short getTotalPackets() {
		return totalPackets;
	}
	
	/**
	 * Get the number of packets received so far
	 * @return	Number of packets received
	 */
	public short getPackets() {
		return packets;
	}

	/**
	 * Get the reception ID that is currently stored in the buffer.
	 * @return	Reception ID value
	 */
	public byte getReceptionId() {
		return receptionId;
	}
	
}
