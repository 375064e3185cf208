package com.jalveza.com.android.vos.update;

public class Crc {

    static final byte POLYNOMIAL = (byte)0xD8;
    static final byte TOPBIT = (byte) (1 << (Crc.WIDTH - 1));
    static final byte WIDTH = 8;

    static byte[] crcTable = new byte[256];

    static void crcInit(){
        byte remainder;
        int dividend;
        int bit;
        /*
        * Compute the remainder of each possible dividend.
        */
        for (dividend = 0; dividend < 256; dividend++)
        {
            /*
             * Start with the dividend followed by zeros.
             */
            remainder = (byte) (dividend << (WIDTH - 8));

            /*
             * Perform modulo-2 division, a bit at a time.
             */
            for (bit = 8; bit > 0; --bit)
            {
                /*
                 * Try to divide the current data bit.
                 */
                if ((remainder & TOPBIT) != 0)
                {
                    remainder = (byte) ((remainder << 1) ^ POLYNOMIAL);
                }
                else
                {
                    remainder = (byte) (remainder << 1);
                }
            }

            /*
             * Store the result into the table.
             */
            crcTable[dividend] = remainder;
        }
        return;
    }

    /*
    * The slow CRC method.
    */
    static byte crcSlow(byte[] message, int nBytes)
    {
        byte remainder = 0;
        byte data;
        int byteVal;


        /*
         * Perform modulo-2 division, a byte at a time.
         */
        for (byteVal = 0; byteVal < nBytes; ++byteVal)
        {
            /*
             * Bring the next byte into the remainder.
             */
            remainder = (byte) (remainder ^ (message[byteVal] << (WIDTH - 8)));

            /*
             * Perform modulo-2 division, a bit at a time.
             */
            for (data = 8; data > 0; --data)
            {
                /*
                 * Try to divide the current data bit.
                 */
                if ((remainder & TOPBIT) != 0)
                {
                    remainder = (byte) ((remainder << 1) ^ POLYNOMIAL);
                }
                else
                {
                    remainder = (byte) (remainder << 1);
                }
            }
        }

        /*
         * The final remainder is the CRC result.
         */
        return remainder;
    }

    static int getValue(byte b)
    {
        int value = b;
        if(value < 0)
            value += 256;
        return value;
    }

    static byte crcFast(byte[] message, int nBytes)
    {
        byte data;
        byte remainder = 0;


        /*
         * Divide the message by the polynomial, a byte at a time.
         */
        for (int byteVal = 0; byteVal < nBytes; ++byteVal)
        {
            data = (byte) (message[byteVal] ^ (remainder >> (WIDTH - 8)));
            remainder = (byte) (crcTable[getValue(data)] ^ (remainder << 8));
        }

        /*
         * The final remainder is the CRC.
         */
        return remainder;
    }
}
