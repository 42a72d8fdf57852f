package app.media.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.BaseMediaChunkOutput;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.upstream.DataSourceUtil;

/**
 * A {@link MediaChunk} whose whole data is written as a single sample to one track.
 */
public final class SingleSampleMediaChunk extends com.google.android.exoplayer2.source.chunk.BaseMediaChunk {

    private final int trackIndex;
    private final Format sampleFormat;

    /**
     * Not volatile, because cancelLoad() has no effect on this chunk.
     */
    private boolean loadCompleted;
    private long loadPosition;

    /**
     * @param dataSource The source from which the data should be loaded.
     * @param dataSpec Defines the data to be loaded.
     * @param trackFormat See {@link #trackFormat}.
     * @param trackSelectionReason See {@link #trackSelectionReason}.
     * @param trackSelectionData See {@link #trackSelectionData}.
     * @param startTimeUs The start time of the media contained by the chunk, in microseconds.
     * @param endTimeUs The end time of the media contained by the chunk, in microseconds.
     * @param chunkIndex The index of the chunk.
     * @param trackIndex The index of the track within the media chunks.
     * @param sampleFormat The {@link Format} of the sample in the chunk.
     */
    public SingleSampleMediaChunk(
            DataSource dataSource,
            DataSpec dataSpec,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long startTimeUs,
            long endTimeUs,
            long chunkIndex,
            int trackIndex,
            Format sampleFormat) {
        super(
                dataSource,
                dataSpec,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                startTimeUs,
                endTimeUs,
                /* clippedStartTimeUs= */ C.TIME_UNSET,
                /* clippedEndTimeUs= */ C.TIME_UNSET,
                chunkIndex);
        this.trackIndex = trackIndex;
        this.sampleFormat = sampleFormat;
    }

    /**
     * load() always runs until end of input or an exception.
     */
    @Override
    public void cancelLoad() {
        // Ignored.
    }

    @Override
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    @Override
    public void load() throws IOException {
        BaseMediaChunkOutput chunkOutput = getOutput();
        // An offset of 0 writes the sample at startTimeUs without a shift.
        chunkOutput.setSampleOffsetUs(0);
        TrackOutput trackOutput = chunkOutput.track(0, trackIndex);
        // The format is declared before any sample data is written to the track.
        trackOutput.format(sampleFormat);
        try {
            // Create and open the input.
            DataSpec loadDataSpec = dataSpec.subrange(loadPosition);
            long length = dataSource.open(loadDataSpec);
            if (length != C.LENGTH_UNSET) {
                // open() returns the length from loadPosition onward. Adding loadPosition gives
                // the full chunk length, matching the input's starting position. For example, 1000
                // bytes loaded and 500 remaining gives 1500.
                length += loadPosition;
            }
            DefaultExtractorInput input =
                    new DefaultExtractorInput(dataSource, loadPosition, length);
            // Load the sample data.
            int result = 0;
            while (result != C.RESULT_END_OF_INPUT) {
                // Advanced at the top of the loop, so the final RESULT_END_OF_INPUT value is never
                // added. The loop starts from a result of 0.
                loadPosition += result;
                result = trackOutput.sampleData(input, Integer.MAX_VALUE, true);
            }
            // The whole chunk, including bytes from earlier attempts, becomes one sample. Its size
            // is an int, so the chunk must fit in int range.
            int sampleSize = (int) loadPosition;
            // The single sample is marked as a key frame. An offset of 0 means it ends at the last
            // byte written.
            trackOutput.sampleMetadata(startTimeUs, C.BUFFER_FLAG_KEY_FRAME, sampleSize, 0, null);
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
        // Not reached if reading or opening throws. A retry then resumes from loadPosition.
        loadCompleted = true;
    }
}
