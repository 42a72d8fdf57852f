/*
 * One callback that receives each loaded MatchInfo.
 */
package callbacks;

import app.fixtures.MatchInfo;

/**
 * A match tab that is handed each loaded match.
 */
public interface MatchFragmentListener {
    void onMatchLoaded(MatchInfo match);
}
