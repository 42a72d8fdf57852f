package text.cue;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

/**
 * A minimal immutable implementation of {@link Subtitle} holding at most one cue.
 */
final class StaticCueSet implements Subtitle {

    /**
     * Holds no cues, yet still reports one event at time zero, because getEventTimeCount() always returns 1.
     */
    public static final StaticCueSet EMPTY = new StaticCueSet();

    private final List<Cue> cues;

    public StaticCueSet(Cue cue) {
        this.cues = Collections.singletonList(cue);
    }

    private StaticCueSet() {
        this.cues = Collections.emptyList();
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // The only event is at time zero, and none remain after that.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        // The cues apply from time zero onwards.
        return timeUs >= 0 ? cues : Collections.<Cue>emptyList();
    }

    @Override
    public long getEventTime(int index) {
        // Only index 0 exists, which matches the single event count.
        Assertions.checkArgument(index == 0);
        return 0;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

}
