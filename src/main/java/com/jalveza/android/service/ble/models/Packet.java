package com.jalveza.android.service.ble.models;

import java.io.Serializable;

/**
 * Model representing a BLE data packet
 * A packet consists of a header and a payload.
 * Header is one byte long
 */
public class Packet implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public byte header;
	public byte[] payload;
	
	/**
	 * Instantiates a new Packet with the specified payload length
	 * @param length	Defines the Payload array size
	 */
	public Packet(int length) {
		// The header byte is kept apart from the payload, so length sets only the payload size. A
		// negative length throws.
		this.payload = new byte[length];
	}
	
	/**
	 * Get packet byte array length
	 * @return	Header length (1) + payload length
	 */
	public int getLength() {
		return 1 + payload.length;
	}
	
	/**
	 * Serialize packet structure into a byte array.
	 * @return	Byte array containing packet data
	 */
	public byte[] serialize() {
		// The header goes at index 0 and the payload follows from index 1. For example, a 19-byte
		// payload gives 20 bytes.
		byte[] rawData = new byte[payload.length + 1];
		int index = 0;
		rawData[index++] = header;
		
		System.arraycopy(payload, 0, rawData, index, payload.length);
		return rawData;
	}

	/**
	 * Extract packet fields from data buffer 
	 * @param rawData	Pointer to a byte array of size >= Packet length 
	 */
	public void deserialize(byte[] rawData) {
		int index = 0;
		header = rawData[index++];
		// Copies exactly payload.length bytes after the header. A rawData shorter than getLength()
		// throws.
		System.arraycopy(rawData, index, payload, 0, payload.length);
	}
}
