package app.media.format;

import com.google.android.exoplayer2.Format;

/**
 * Provides names for tracks.
 */
public interface TrackNameProvider {

  /**
   * Returns a name for the given format, for display to the user.
   *
   * @param format the track's format
   * @return the track's name
   */
  String getTrackName(Format format);
}
