/*
 * Wraps one Base64-encoded resource and splits it into little-endian messages for sending. Message
 * 0 is a 13-byte header describing the resource, and each later index carries up to 128 bytes of
 * the decoded content. The decoded bytes are cached on the first chunk request, so later indexes
 * reuse them without decoding again.
 */
package com.jalveza.android.models;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DynamicResource {

    private int id;

    private short size;

    private String contentBase64;

    private byte[] decodedContent = null;

    private boolean compressed;

    private short compressedSize;

    private final static int DATA_CHUNK_SIZE = 128;

    public DynamicResource(int id, short size, String contentBase64, boolean compressed, short compressedSize) {
        this.id = id;
        this.size = size;
        this.contentBase64 = contentBase64;
        this.compressed = compressed;
        this.compressedSize = compressedSize;
    }

    public int getId() {
        return id;
    }

    public short getSize() {
        return size;
    }

    public String getContentBase64() {
        return contentBase64;
    }

    /**
     * Decodes the Base64 text afresh on every call; only getChunkMessageBytes keeps the result.
     */
    public byte[] getContentBytes()
    {
        byte[] bytes = Base64.decode(this.contentBase64, Base64.DEFAULT);

        return bytes;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public short getCompressedSize() {
        return compressedSize;
    }

    /**
     * Returns an empty array once the index starts past the end of the content. Example with 300
     * decoded bytes: index 1 gives bytes 0 to 127, index 2 gives 128 to 255, index 3 gives 256 to
     * 299 with a length of 44, and index 4 gives an empty array.
     */
    public byte[] getChunkMessageBytes(int index)
    {
        byte[] messageBytes = new byte[0];

        if(index == 0)
        {
            // first message carries the resource header
            ByteBuffer dataBuffer = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
            // Header layout, 13 bytes in all: index (2), a zero word (2), id (4), size (2),
            // compressed flag (1), compressed size (2).
            dataBuffer.putShort((short) index);
            dataBuffer.putShort((short) 0x00);
            dataBuffer.putInt(this.id);
            dataBuffer.putShort((short) this.size);
            dataBuffer.put(this.compressed?(byte)1:(byte)0);
            dataBuffer.putShort((short)this.compressedSize);

            messageBytes = dataBuffer.array();
        }
        else
        {
            // next messages carry consecutive chunks of the decoded content

            if(decodedContent == null)
            {
                decodedContent = getContentBytes();
            }

            int from = (index -1) * DATA_CHUNK_SIZE;

            if(from < decodedContent.length)
            {
                int to = index * DATA_CHUNK_SIZE;

                if(to > decodedContent.length)
                to = decodedContent.length;

                final int elementLength = to - from;
                ByteBuffer dataBuffer = ByteBuffer.allocate(4 + elementLength).order(ByteOrder.LITTLE_ENDIAN);
                dataBuffer.putShort((short) index);
                dataBuffer.putShort((short) (elementLength));
                dataBuffer.put(decodedContent, from, elementLength);

                messageBytes = dataBuffer.array();
            }
        }

        return messageBytes;
    }

}
