package text.cue;

import java.util.Collections;
import java.util.List;

import m6.a_2;
import m6.e_2;

/**
 * A minimal immutable implementation of {@link e_2} holding at most one cue.
 */
final class StaticCueSet implements e_2 {

    /**
     * Holds no cues, yet still reports one event at time zero, because e() always returns 1.
     */
    public static final StaticCueSet EMPTY = new StaticCueSet();

    private final List<a_2> cues;

    public StaticCueSet(a_2 cue) {
        this.cues = Collections.singletonList(cue);
    }

    private StaticCueSet() {
        this.cues = Collections.emptyList();
    }

    @Override
    public int a(long timeUs) {
        // The only event is at time zero, and none remain after that.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public List<a_2> b(long timeUs) {
        // The cues apply from time zero onwards.
        return timeUs >= 0 ? cues : Collections.<a_2>emptyList();
    }

    @Override
    public long d(int index) {
        // Only index 0 exists, which matches the single event count.
        z6.a_2.a(index == 0);
        return 0;
    }

    @Override
    public int e() {
        return 1;
    }

}
