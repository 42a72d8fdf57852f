/*
 * Builds a display name for a media track from its ExoPlayer Format, using localized strings from
 * the given resources. The track type picks the parts. Video joins roles, resolution and bitrate;
 * audio joins language-or-label, channel layout and bitrate; other tracks use language-or-label
 * alone. Each part is an empty string when its field is unset, and joinNonEmpty skips empty parts
 * and combines the rest with the list format string. An empty result becomes the unknown-track
 * string.
 */
package app.media.format;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.R;

import java.util.Locale;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

/**
 * Default {@link TrackNameProvider} implementation.
 */
public class DefaultTrackNameProvider implements TrackNameProvider {

  private final Resources resources;

  /**
   * Creates an instance which reads its texts from the given resources.
   */
  public DefaultTrackNameProvider(Resources resources) {
    this.resources = Assertions.checkNotNull(resources);
  }

  @Override
  public String getTrackName(Format format) {
    int trackType = getTrackType(format);
    // Example for audio with language fr, 6 channels and a bitrate of 192000: the parts are the
    // display name of fr, the 5.1 string and 0.192 passed to the bitrate format. Video never shows
    // a language.
    String trackName = trackType == 2 ? joinNonEmpty(
        describeRoles(format), describeResolution(format), describeBitrate(format))
        : trackType == 1 ? joinNonEmpty(
            describeTrackName(format), describeChannels(format), describeBitrate(format))
            : describeTrackName(format);
    return trackName.length() == 0 ? resources.getString(R.string.exo_track_unknown) : trackName;
  }

  private String describeTrackName(Format format) {
    // Language and roles come first, and the label is used only when both are empty.
    String trackName = joinNonEmpty(describeLanguage(format), describeRoles(format));
    return trackName.isEmpty() ? describeLabel(format) : trackName;
  }

  private String describeLanguage(Format format) {
    String language = format.language;
    // The code treats und as no language. From API 21 the tag is parsed with
    // Locale.forLanguageTag; on earlier releases it goes whole into the Locale constructor. Both
    // give the display name in the default locale.
    return TextUtils.isEmpty(language) || "und".equals(language) ? ""
        : Util.SDK_INT >= 21 ? Locale.forLanguageTag(language).getDisplayName()
            : new Locale(language).getDisplayName();
  }

  private String describeRoles(Format format) {
    String roles = "";
    // Each role bit adds its string in this fixed order, so alternate plus commentary gives
    // list(alternate, commentary).
    if ((format.roleFlags & 2) != 0) {
      roles = resources.getString(R.string.exo_track_role_alternate);
    }
    if ((format.roleFlags & 4) != 0) {
      roles = joinNonEmpty(roles, resources.getString(R.string.exo_track_role_supplementary));
    }
    if ((format.roleFlags & 8) != 0) {
      roles = joinNonEmpty(roles, resources.getString(R.string.exo_track_role_commentary));
    }
    // Either of the two bits in 0x440 yields the closed-captions string.
    if ((format.roleFlags & 0x440) != 0) {
      roles = joinNonEmpty(roles, resources.getString(R.string.exo_track_role_closed_captions));
    }
    return roles;
  }

  private String describeLabel(Format format) {
    return TextUtils.isEmpty(format.label) ? "" : format.label;
  }

  private String describeResolution(Format format) {
    return format.width == -1 || format.height == -1 ? ""
        : resources.getString(R.string.exo_track_resolution, format.width, format.height);
  }

  private String describeBitrate(Format format) {
    // Bitrate is passed in millions: 2500000 becomes 2.5.
    return format.bitrate == -1 ? ""
        : resources.getString(R.string.exo_track_bitrate, format.bitrate / 1000000f);
  }

  private String describeChannels(Format format) {
    if (format.channelCount == -1 || format.channelCount < 1) {
      return "";
    }
    // Both 6 and 7 channels read as 5.1 and 8 reads as 7.1. Counts of 3 to 5, and above 8, get the
    // generic surround string.
    switch (format.channelCount) {
      case 1:
        return resources.getString(R.string.exo_track_mono);
      case 2:
        return resources.getString(R.string.exo_track_stereo);
      case 6:
      case 7:
        return resources.getString(R.string.exo_track_surround_5_point_1);
      case 8:
        return resources.getString(R.string.exo_track_surround_7_point_1);
      default:
        return resources.getString(R.string.exo_track_surround);
    }
  }

  /**
   * Items are folded left through the list format string, so A, B, C becomes list(list(A, B), C).
   * Items must be non-null, and if every item is empty the result is empty.
   */
  private String joinNonEmpty(String... items) {
    String itemList = "";
    for (String item : items) {
      if (item.length() > 0) {
        if (TextUtils.isEmpty(itemList)) {
          itemList = item;
        } else {
          itemList = resources.getString(R.string.exo_item_list, itemList, item);
        }
      }
    }
    return itemList;
  }

  // 2 = video, 1 = audio, -1 = unknown
  private static int getTrackType(Format format) {
    // The sample MIME type decides first, then the codecs, then which dimension or audio fields are set.
    int trackType = MimeTypes.getTrackType(format.sampleMimeType);
    // Any other value from MimeTypes is returned as it stands. On -1 the codecs string is tried
    // next.
    if (trackType != -1) {
      return trackType;
    }
    if (MimeTypes.getVideoMediaMimeType(format.codecs) != null) {
      return 2;
    }
    if (MimeTypes.getAudioMediaMimeType(format.codecs) != null) {
      return 1;
    }
    // A set dimension is checked before the audio fields, so a format with both a width and a
    // channel count counts as video.
    if (format.width != -1 || format.height != -1) {
      return 2;
    }
    if (format.channelCount != -1 || format.sampleRate != -1) {
      return 1;
    }
    return -1;
  }
}
