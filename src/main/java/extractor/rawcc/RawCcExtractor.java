package extractor.rawcc;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.ParserException;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Extracts data from the RawCC container format.
 */
public final class RawCcExtractor implements Extractor {

    /**
     * Parser states.
     */
    private static final int STATE_READING_FILE_HEADER = 0;
    private static final int STATE_READING_CHUNK_HEADER = 1;
    private static final int STATE_READING_CHUNK = 2;
    private final ParsableByteArray scratch;
    private final Format format;
    private int state;
    private int version;
    private int remainingChunks;
    private int sampleBytes;
    private long timestampUs;
    private TrackOutput output;

    public RawCcExtractor(Format track) {
        format = track;
        // Nine bytes fits the longest header, the version 1 chunk header. Shorter reads reuse the
        // same buffer.
        scratch = new ParsableByteArray(9);
        state = STATE_READING_FILE_HEADER;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Peeks the same eight bytes that readFileHeader later reads, so both check the same tag
        // value.
        scratch.reset(8);
        input.peekFully(scratch.getData(), 0, 8);
        // Compare against the file header id.
        return scratch.readInt() == 1380139777;
    }

    @Override
    public void init(ExtractorOutput output) {
        output.seekMap(new SeekMap.Unseekable(-9223372036854775807L));
        this.output = output.track(0, 3);
        this.output.format(format);
        output.endTracks();
    }

    @Override
    public void seek(long position, long timeUs) {
        // Any seek restarts parsing at the file header, so the header is read again before more
        // chunks.
        state = STATE_READING_FILE_HEADER;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition)
            throws IOException {
        // output is assigned only in init, so init has to run before any read.
        Assertions.checkStateNotNull(output);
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
    private boolean readFileHeader(ExtractorInput input) throws IOException {
        scratch.reset(8);
        if (input.readFully(scratch.getData(), 0, 8, true)) {
            int tag = scratch.readInt();
            if (tag != 1380139777) {
                throw new IOException("Input not RawCC");
            }
            // The version selects the chunk header layout. Values other than 0 and 1 fail in
            // readChunkHeader, not here.
            version = scratch.readUnsignedByte();
            return true;
        }
        return false;
    }

    /**
     * Reads a chunk header. Returns {@code false} if the end of the input was reached without
     * reading data.
     */
    private boolean readChunkHeader(ExtractorInput input) throws IOException {
        if (version == 0) {
            scratch.reset(5);
            if (!input.readFully(scratch.getData(), 0, 5, true)) {
                return false;
            }
            // Example: a raw value of 90 gives 90 * 1000 / 45 = 2000 microseconds. The integer
            // division truncates.
            timestampUs = scratch.readUnsignedInt() * 1000 / 45;
        } else if (version == 1) {
            scratch.reset(9);
            if (!input.readFully(scratch.getData(), 0, 9, true)) {
                return false;
            }
            timestampUs = scratch.readLong();
        } else {
            throw ParserException.createForMalformedContainer("Unsupported version number: " + version, null);
        }
        // In both versions the count is read from the same buffer, after the timestamp.
        remainingChunks = scratch.readUnsignedByte();
        // sampleBytes restarts for each block, so a sample's size covers only its own chunks.
        sampleBytes = 0;
        return true;
    }

    /**
     * Reads the remaining chunks of the current block and outputs them as one sample.
     *
     * @throws IOException      If reading data fails.
     */
    private void outputChunks(ExtractorInput input) throws IOException {
        // Each chunk is 3 bytes, so a block of 4 chunks gives one 12-byte sample.
        while (remainingChunks > 0) {
            scratch.reset(3);
            input.readFully(scratch.getData(), 0, 3);
            output.sampleData(scratch, 3);
            sampleBytes += 3;
            remainingChunks--;
        }
        // A block with zero chunks emits no sample, and its timestamp is dropped.
        if (sampleBytes > 0) {
            output.sampleMetadata(timestampUs, 1, sampleBytes,
                    0, null);
        }
    }

}
