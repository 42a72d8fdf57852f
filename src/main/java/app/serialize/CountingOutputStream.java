/*
 * Counts the bytes written to it and discards them, so data can be sized without storing it.
 */
package app.serialize;

import java.io.OutputStream;

final class CountingOutputStream extends OutputStream {
    private long count = 0;

    long getCount() {
        return count;
    }

    @Override public void write(byte[] b, int off, int len) {
        // The last check catches int overflow, where off + len wraps negative.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        count += len;
    }

    @Override public void write(int b) {
        count++;
    }

    @Override public void write(byte[] b) {
        count += b.length;
    }
}
