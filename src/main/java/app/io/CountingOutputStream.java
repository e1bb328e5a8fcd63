/*
 * Output stream that discards every written byte and only counts how many were written, readable
 * through getCount.
 */
package app.io;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
    private long count = 0;

    long getCount() {
        return this.count;
    }

    @Override
    public void write(int b) {
        this.count++;
    }

    @Override
    public void write(byte[] bytes) {
        this.count += bytes.length;
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        // Rejects ranges outside the array; the (off + len) < 0 test catches int overflow, for
        // example off 1 with len Integer.MAX_VALUE.
        if ((off < 0) || (off > bytes.length) || (len < 0) || ((off + len) > bytes.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        this.count += len;
    }
}
