package app.media.chunk;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.upstream.DataSourceUtil;

/**
 * A chunk whose data is read by a {@link ChunkExtractor} into the track output set with
 * {@link #setTrackOutput}.
 */
public final class InitializationChunk extends Chunk {

    private final ChunkExtractor extractor;

    /**
     * Volatile so that a cancelLoad() on another thread ends the read loop in load().
     */
    private volatile boolean loadCanceled;
    private long loadPosition;
    /**
     * Must be set through setTrackOutput() before the first load(). It is passed to the extractor
     * only while loadPosition is 0.
     */
    private ChunkExtractor.TrackOutputProvider trackOutput;

    /**
     * @param dataSource The source from which the data should be loaded.
     * @param dataSpec Defines the data to be loaded.
     * @param trackFormat See {@link #trackFormat}.
     * @param trackSelectionReason See {@link #trackSelectionReason}.
     * @param trackSelectionData See {@link #trackSelectionData}.
     * @param extractor The {@link ChunkExtractor} that will be used to extract the samples.
     */
    public InitializationChunk(
            DataSource dataSource,
            DataSpec dataSpec,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            ChunkExtractor extractor) {
        super(
                dataSource,
                dataSpec,
                C.DATA_TYPE_MEDIA_INITIALIZATION,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                /* startTimeUs= */ C.TIME_UNSET,
                /* endTimeUs= */ C.TIME_UNSET);
        this.extractor = extractor;
    }

    @Override
    public void cancelLoad() {
        loadCanceled = true;
    }

    public void setTrackOutput(ChunkExtractor.TrackOutputProvider trackOutput) {
        this.trackOutput = trackOutput;
    }

    @Override
    public void load() throws IOException {
        // The extractor is initialised only on the first attempt. A later call after an
        // interruption continues from loadPosition with the same extractor state.
        if (loadPosition == 0) {
            // Set the target.
            extractor.init(trackOutput, C.TIME_UNSET, C.TIME_UNSET);
        }
        // Load and decode the initialization data.
        try {
            DataSpec loadDataSpec = dataSpec.subrange(loadPosition);
            ExtractorInput input =
                    new DefaultExtractorInput(dataSource, loadDataSpec.position,
                            dataSource.open(loadDataSpec));
            try {
                // Ends when the extractor reports no more data or when cancelLoad() is called. This
                // class keeps no completed flag.
                while (!loadCanceled && extractor.read(input)) {
                    // Do nothing.
                }
            } finally {
                // Saved even if read() throws, so a retry opens only the remaining subrange of
                // dataSpec.
                loadPosition = input.getPosition() - dataSpec.position;
            }
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
    }
}
