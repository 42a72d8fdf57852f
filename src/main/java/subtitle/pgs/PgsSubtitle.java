/*
 * Wraps one decoded cue list as a subtitle with a single event at time 0. getCues returns that
 * same list for any time, and getNextEventTimeIndex reports no later event.
 */
package subtitle.pgs;

import java.util.List;

import com.google.android.exoplayer2.text.Subtitle;

final class PgsSubtitle implements Subtitle {
    private final List cues;

    public PgsSubtitle(List parsedCues) {
        this.cues = parsedCues;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return -1;
    }

    @Override
    public List getCues(long timeUs) {
        return this.cues;
    }

    @Override
    public long getEventTime(int index) {
        return 0;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
