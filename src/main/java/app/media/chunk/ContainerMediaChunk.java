package app.media.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.BaseMediaChunkOutput;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.upstream.DataSourceUtil;

/**
 * A {@link MediaChunk} which uses an {@link ChunkExtractor} to read from the chunk.
 */
public class ContainerMediaChunk extends com.google.android.exoplayer2.source.chunk.BaseMediaChunk {

    private final ChunkExtractor extractor;
    private final int sampleOffset;
    private final long timeOffsetUs;

    /**
     * Volatile so that a cancelLoad() on another thread is seen by the read loop in load(). That loop
     * checks the flag before each extractor read.
     */
    private volatile boolean loadCanceled;
    /**
     * Bytes already consumed, counted from dataSpec.position. A repeat load() opens only the rest
     * of the range from here instead of starting over.
     */
    private long loadPosition;
    private boolean loadCompleted;

    /**
     * @param dataSource The source from which the data should be loaded.
     * @param dataSpec Defines the data to be loaded.
     * @param trackFormat See {@link #trackFormat}.
     * @param trackSelectionReason See {@link #trackSelectionReason}.
     * @param trackSelectionData See {@link #trackSelectionData}.
     * @param startTimeUs The start time of the media contained by the chunk, in microseconds.
     * @param endTimeUs The end time of the media contained by the chunk, in microseconds.
     * @param clippedStartTimeUs The clipped start time of the media in the chunk, in microseconds,
     *     or {@link C#TIME_UNSET} if unset.
     * @param clippedEndTimeUs The clipped end time of the media in the chunk, in microseconds,
     *     or {@link C#TIME_UNSET} if unset.
     * @param chunkIndex The index of the chunk.
     * @param sampleOffset Added to the chunk index to give the index of the next chunk.
     * @param timeOffsetUs An offset to add to each media sample timestamp read by the extractor.
     * @param extractor The extractor that will be used to extract the samples.
     */
    public ContainerMediaChunk(
            DataSource dataSource,
            DataSpec dataSpec,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long startTimeUs,
            long endTimeUs,
            long clippedStartTimeUs,
            long clippedEndTimeUs,
            long chunkIndex,
            int sampleOffset,
            long timeOffsetUs,
            ChunkExtractor extractor) {
        super(
                dataSource,
                dataSpec,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                startTimeUs,
                endTimeUs,
                clippedStartTimeUs,
                clippedEndTimeUs,
                chunkIndex);
        this.sampleOffset = sampleOffset;
        this.timeOffsetUs = timeOffsetUs;
        this.extractor = extractor;
    }

    @Override
    public final void cancelLoad() {
        loadCanceled = true;
    }

    @Override
    public long getNextChunkIndex() {
        // Adds sampleOffset rather than 1. For example, chunkIndex 10 with sampleOffset 3 gives
        // 13.
        return chunkIndex + sampleOffset;
    }

    @Override
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    @Override
    public final void load() throws IOException {
        // The extractor is initialised only on the first attempt. A resumed load keeps the
        // extractor's state and continues at loadPosition.
        if (loadPosition == 0) {
            // Configure the output and set it as the target for the extractor.
            BaseMediaChunkOutput chunkOutput = getOutput();
            chunkOutput.setSampleOffsetUs(timeOffsetUs);
            // The output adds timeOffsetUs to each sample, so the clip bounds are moved back into
            // the extractor's own timeline. For example, a clipped start of 5000000 with an offset
            // of 2000000 becomes 3000000. TIME_UNSET is passed through unchanged so it is not
            // shifted into a real time.
            extractor.init(
                    wrapOutput(chunkOutput),
                    clippedStartTimeUs == C.TIME_UNSET ? C.TIME_UNSET : clippedStartTimeUs - timeOffsetUs,
                    clippedEndTimeUs == C.TIME_UNSET ? C.TIME_UNSET : clippedEndTimeUs - timeOffsetUs);
        }

        // Create and open the input.
        try {
            DataSpec loadDataSpec = dataSpec.subrange(loadPosition);
            ExtractorInput input = new DefaultExtractorInput(dataSource, loadDataSpec.position,
                    dataSource.open(loadDataSpec));

            // Load and decode the sample data.
            try {
                while (!loadCanceled && extractor.read(input)) {}
            } finally {
                // Set in a finally block, so the position is saved even when read() throws and the
                // next load() can resume there.
                loadPosition = input.getPosition() - dataSpec.position;
            }
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
        // True only when the loop ended because the extractor ran out of data. A cancel leaves it
        // false, and an exception skips this line.
        loadCompleted = !loadCanceled;
    }

    /**
     * Returns the output that the extractor writes to; by default the {@link ChunkOutput} itself.
     *
     * @param chunkOutput The {@link ChunkOutput} to wrap.
     * @return The output to which the extractor will write.
     */
    protected ChunkExtractor.TrackOutputProvider wrapOutput(BaseMediaChunkOutput chunkOutput) {
        // Subclasses can override this to place their own TrackOutput between the extractor and
        // the chunk output.
        return chunkOutput;
    }

}
