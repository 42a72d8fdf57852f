/*
 * Reads a chunk's whole data into a growing byte array and passes the filled part to consume().
 * load() opens the source, reads in steps of up to DEFAULT_BUFFER_SIZE bytes until end of input or
 * cancellation, and closes the source even when a read throws.
 */
package app.media.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.Chunk;

import java.io.IOException;
import java.util.Arrays;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DataSourceUtil;

import com.google.android.exoplayer2.util.Util;

/**
 * A chunk whose data is read fully into a byte array and then consumed.
 */
public abstract class SingleSampleChunk extends Chunk {

    private static final int DEFAULT_BUFFER_SIZE = 16384;

    /**
     * Volatile so that a cancelLoad() on another thread stops the read loop in load().
     */
    private volatile boolean loadCanceled;
    private byte[] data;

    public SingleSampleChunk(DataSource dataSource, DataSpec dataSpec, int type,
            Format sampleFormat, int trackSelectionReason,
            Object trackSelectionData, byte[] data) {
        super(dataSource, dataSpec, type, sampleFormat, trackSelectionReason, trackSelectionData, C.TIME_UNSET, C.TIME_UNSET);

        // A null array becomes the shared empty array; the first ensureCapacity call replaces it
        // with a new copy before any write.
        this.data = data == null ? Util.EMPTY_BYTE_ARRAY : data;
    }

    @Override
    public final void cancelLoad() {
        loadCanceled = true;
    }

    @Override
    public final void load() throws IOException {
        try {
            dataSource.open(dataSpec);
            int bytesRead = 0;
            int totalBytesRead = 0;
            // Cancellation is only seen between reads, so at most one more read finishes after
            // cancelLoad().
            while (bytesRead != C.RESULT_END_OF_INPUT && !loadCanceled) {
                ensureCapacity(totalBytesRead);
                bytesRead = dataSource.read(data, totalBytesRead, DEFAULT_BUFFER_SIZE);
                if (bytesRead != C.RESULT_END_OF_INPUT) {
                    totalBytesRead += bytesRead;
                }
            }
            // A canceled load skips consume() but leaves the bytes read so far in data.
            if (!loadCanceled) {
                consume(data, totalBytesRead);
            }
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
    }

    /**
     * Keeps room for one full read at the current length: with an empty array and 0 bytes read it
     * grows to 16384; after a 10000-byte read, 16384 < 26384, so it grows to 32768.
     */
    private void ensureCapacity(int currentDataLength) {
        if (data.length < currentDataLength + DEFAULT_BUFFER_SIZE) {
            byte[] newData = Arrays.copyOf(data, data.length + DEFAULT_BUFFER_SIZE);
            data = newData;
        }
    }

    /** Returns the loaded data. */
    public byte[] getData() {
        // The array may be longer than the loaded bytes; only the limit passed to consume() marks
        // how many are valid.
        return data;
    }

    /** Consumes the loaded data. */
    protected abstract void consume(byte[] data, int limit);
}
