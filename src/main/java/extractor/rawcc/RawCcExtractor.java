package extractor.rawcc;

import com.google.android.exoplayer2.Format;

import f5.e1_2;

import java.io.IOException;

import l5.b0_2;
import l5.i_2;
import l5.j_2;
import l5.k_2;
import l5.x_2;
import l5.y_2;

import z6.a_2;
import z6.z_2;

/**
 * Extracts data from the RawCC container format.
 */
public final class RawCcExtractor implements i_2 {

    /**
     * Parser states.
     */
    private static final int STATE_READING_FILE_HEADER = 0;
    private static final int STATE_READING_CHUNK_HEADER = 1;
    private static final int STATE_READING_CHUNK = 2;
    private final z_2 scratch;
    private final Format format;
    private int state;
    private int version;
    private int remainingChunks;
    private int sampleBytes;
    private long timestampUs;
    private b0_2 output;

    public RawCcExtractor(Format track) {
        format = track;
        // Nine bytes fits the longest header, the version 1 chunk header. Shorter reads reuse the
        // same buffer.
        scratch = new z_2(9);
        state = STATE_READING_FILE_HEADER;
    }

    @Override
    public boolean d(j_2 input) throws IOException {
        // Peeks the same eight bytes that readFileHeader later reads, so both check the same tag
        // value.
        scratch.L(8);
        input.n(scratch.d(), 0, 8);
        // Compare against the file header id.
        return scratch.n() == 1380139777;
    }

    @Override
    public void b(k_2 output) {
        output.n(new y_2.b_2(-9223372036854775807L));
        this.output = output.f(0, 3);
        this.output.c(format);
        output.q();
    }

    @Override
    public void a(long position, long timeUs) {
        // Any seek restarts parsing at the file header, so the header is read again before more
        // chunks.
        state = STATE_READING_FILE_HEADER;
    }

    @Override
    public int h(j_2 input, x_2 seekPosition)
            throws IOException {
        // output is assigned only in b, so b has to run before any read.
        a_2.i(output);
        while (true) {
            switch (state) {
                case STATE_READING_FILE_HEADER:
                    if (!readFileHeader(input)) {
                        return -1;
                    }
                    state = STATE_READING_CHUNK_HEADER;
                    break;
                case STATE_READING_CHUNK_HEADER:
                    if (!readChunkHeader(input)) {
                        // The file ends here.
                        state = STATE_READING_FILE_HEADER;
                        // Resetting the state lets a later call start over by expecting a file
                        // header.
                        return -1;
                    }
                    state = STATE_READING_CHUNK;
                    break;
                case STATE_READING_CHUNK:
                    outputChunks(input);
                    state = STATE_READING_CHUNK_HEADER;
                    // Returns after every block, so each sample is handed off before the next
                    // chunk header is read.
                    return 0;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    @Override
    public void release() {
        // Do nothing.
    }

    /**
     * Attempts to read and store the header of a raw cc file.
     * Returns {@code true} if the header is read successfully. {@code false} if the end of the
     * input was reached before the header could be read.
     */
    private boolean readFileHeader(j_2 input) throws IOException {
        scratch.L(8);
        if (input.g(scratch.d(), 0, 8, true)) {
            int tag = scratch.n();
            if (tag != 1380139777) {
                throw new IOException("Input not RawCC");
            }
            // The version selects the chunk header layout. Values other than 0 and 1 fail in
            // readChunkHeader, not here.
            version = scratch.D();
            return true;
        }
        return false;
    }

    /**
     * Reads a chunk header. Returns {@code false} if the end of the input was reached without
     * reading data.
     */
    private boolean readChunkHeader(j_2 input) throws IOException {
        if (version == 0) {
            scratch.L(5);
            if (!input.g(scratch.d(), 0, 5, true)) {
                return false;
            }
            // Example: a raw value of 90 gives 90 * 1000 / 45 = 2000 microseconds. The integer
            // division truncates.
            timestampUs = scratch.F() * 1000 / 45;
        } else if (version == 1) {
            scratch.L(9);
            if (!input.g(scratch.d(), 0, 9, true)) {
                return false;
            }
            timestampUs = scratch.w();
        } else {
            throw e1_2.a("Unsupported version number: " + version, null);
        }
        // In both versions the count is read from the same buffer, after the timestamp.
        remainingChunks = scratch.D();
        // sampleBytes restarts for each block, so a sample's size covers only its own chunks.
        sampleBytes = 0;
        return true;
    }

    /**
     * Reads the remaining chunks of the current block and outputs them as one sample.
     *
     * @throws IOException      If reading data fails.
     */
    private void outputChunks(j_2 input) throws IOException {
        // Each chunk is 3 bytes, so a block of 4 chunks gives one 12-byte sample.
        while (remainingChunks > 0) {
            scratch.L(3);
            input.readFully(scratch.d(), 0, 3);
            output.b(scratch, 3);
            sampleBytes += 3;
            remainingChunks--;
        }
        // A block with zero chunks emits no sample, and its timestamp is dropped.
        if (sampleBytes > 0) {
            output.f(timestampUs, 1, sampleBytes,
                    0, null);
        }
    }

}
