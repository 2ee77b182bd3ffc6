/*
 * Wraps a stream and sleeps so that the total bytes read never run ahead of the time since
 * construction multiplied by the rate.
 */
package net.mibetix.pos.satellite.service;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that delivers at most bytesPerSecond bytes per second: a read that would go
 * faster waits until the bytes read so far are due.
 */
public class SlowInputStream extends FilterInputStream {

    private final int bytesPerSecond;
    private final long start = System.currentTimeMillis();
    private long bytesRead = 0;

    public SlowInputStream(InputStream in, int bytesPerSecond) {
        super(in);
        // Values of zero or below become 1, which keeps throttle from dividing by zero.
        this.bytesPerSecond = Math.max(bytesPerSecond, 1);
    }

    @Override
    public int read() throws IOException {
        this.throttle(1);
        int b = super.read();
        if (b >= 0) {
            this.bytesRead++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Reads at most one second's worth of bytes, then sleeps after the read instead of before
        // it.
        int n = super.read(b, off, Math.min(len, this.bytesPerSecond));
        if (n > 0) {
            this.bytesRead += n;
            this.throttle(0);
        }
        return n;
    }

    private void throttle(int next) throws IOException {
        // For example, at 1000 bytes per second, with 500 bytes read 100 ms after the start, the
        // due time is the start plus 500 ms, so the read waits 400 ms.
        long due = this.start + (this.bytesRead + next) * 1000L / this.bytesPerSecond;
        long wait = due - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new IOException(ex);
            }
        }
    }
}
