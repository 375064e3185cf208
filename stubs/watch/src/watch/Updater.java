// Stand-in for the watch's OS updater (part of the watch stand-in): on the start command it reboots
// into the updater (the link drops and comes back) when it runs the kernel and takes a kernel, or
// for any bootloader; it takes the image over SYSTEM_UPDATE messages (the header with the image's
// length in words, then numbered 549-byte blocks), reports its progress, then reboots into the new
// system, which reports the version the image carries.
package watch;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class Updater {

    /** How long the watch takes to reboot, in ms. */
    private static final long REBOOT = 1000;
    /** Data bytes in one block. */
    private static final int BLOCK = 546;

    private final Watch mWatch;
    private final Link mLink;
    private boolean mKernel;
    private int mLength = -1;
    private final ByteArrayOutputStream mImage = new ByteArrayOutputStream();

    Updater(Watch watch, Link link) {
        mWatch = watch;
        mLink = link;
    }

    /** The start command (07 kernel, 08 bootloader), on the watch's thread; the watch runs its kernel. */
    void start(boolean kernel) {
        mKernel = kernel;
        mLength = -1;
        reboot();
    }

    /** A SYSTEM_UPDATE message: the header (66 kernel / 65 bootloader), or a block (02 / 01). */
    void data(ByteBuffer in) {
        int tag = in.get() & 0xFF;
        if (tag == 0x66 || tag == 0x65) {
            in.getInt(); // the image's magic
            mLength = in.getInt() * 4;
            mImage.reset();
            return;
        }
        if (mLength < 0) {
            return;
        }
        in.getShort(); // the block's number
        int take = Math.min(BLOCK, Math.min(in.remaining(), mLength - mImage.size()));
        mImage.write(in.array(), in.position(), take);
        int progress = mImage.size() * 100 / Math.max(mLength, 1);
        mLink.run(() -> {
            pause(200);
            mLink.send(0x08, 1, new byte[] {(byte) progress, 0});
        });
        if (mImage.size() >= mLength) {
            mLength = -1;
            mWatch.flashed(mKernel, version(mImage.toByteArray()));
            reboot();
        }
    }

    /** The version the image carries at its start, as "v1.4.2.0" and a NUL. */
    private static int[] version(byte[] image) {
        int end = 1;
        while (end < image.length && image[end] != 0) {
            end++;
        }
        String[] parts = new String(image, 1, end - 1, StandardCharsets.US_ASCII).split("\\.");
        int[] version = new int[4];
        for (int i = 0; i < 4 && i < parts.length; i++) {
            version[i] = Integer.parseInt(parts[i]);
        }
        return version;
    }

    /** After what the watch still has to send, it reboots: the link drops and comes back. */
    private void reboot() {
        mLink.run(() -> {
            pause(REBOOT);
            mLink.drop();
            pause(REBOOT);
            mLink.comeBack();
        });
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
