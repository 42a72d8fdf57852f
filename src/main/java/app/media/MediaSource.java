/*
 * Declares a playback source: listeners for timeline, load and DRM events, preparation, creation
 * and release of media periods, and release of the whole source. PeriodId narrows ExoPlayer's
 * MediaPeriodId, so the period ids passed to createPeriod have this interface's own type.
 */
package app.media;

import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

public interface MediaSource {

    /** A listener for source events. */
    interface SourceInfoListener {
        /**
         * Called when the timeline of a source is refreshed.
         *
         * @param source The {@link MediaSource} that refreshed the timeline.
         * @param timeline The new {@link Timeline}.
         */
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
    }

    void addEventListener(final SourceInfoListener listener);
    void removeEventListener(final SourceInfoListener listener);

    MediaItem getMediaItem();

    /**
     * The SourceInfoListener given here is the one that receives refreshed timelines, per its
     * contract above.
     */
    void prepareSource(SourceInfoListener sourceListener, TransferListener mediaTransferListener);
    Timeline getTimeline();

    boolean isSingleWindow();

    /**
     * Identifies one period in a timeline. Every constructor forwards unchanged to MediaPeriodId.
     */
    public final class PeriodId extends MediaPeriodId {

        public PeriodId(Object periodUid) {
            super(periodUid);
        }

        public PeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber) {
            super(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber);
        }

        public PeriodId(Object periodUid, long positionInFirstWindowUs, int forAdIndex) {
            super(periodUid, positionInFirstWindowUs, forAdIndex);
        }

        public PeriodId(MediaPeriodId source) {
            super(source);
        }

        /**
         * The copy from the superclass is a plain MediaPeriodId, so it is wrapped again to keep
         * the PeriodId type.
         */
        public PeriodId copyWithPeriodUid(Object newPeriodUid) {
            return new PeriodId(super.copyWithPeriodUid(newPeriodUid));
        }
    }

    void addEventListenerHandler(final Handler eventHandler, MediaSourceEventListener eventListener);

    void addDrmEventListener(final Handler eventHandler, DrmSessionEventListener eventListener);

    /**
     * Takes a PeriodId rather than a MediaPeriodId, so callers wrap ids first, for example with
     * PeriodId(MediaPeriodId).
     */
    MediaPeriod createPeriod(PeriodId periodId, Allocator allocator, long startPositionUs);

    void releasePeriod(MediaPeriod mediaPeriod);
    void maybeThrowSourceInfoRefreshError();
    /**
     * Takes the same listener type that prepareSource received.
     */
    public void releaseSource(SourceInfoListener listener);

    void removeDrmEventListener(final DrmSessionEventListener listener);
    void removeMediaSourceEventListener(final MediaSourceEventListener listener);
}
