/*
 * Holds one caption style as colors, an edge type and a typeface, built from the platform
 * CaptioningManager style. On API 21 and up, each field the system style leaves unset falls back
 * to DEFAULT_STYLE. Below that, the system values are copied as they are and the window color is
 * 0.
 */
package app.media.format;

import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.util.Util;

/**
 * Caption style values, with defaults for those the system style leaves unset.
 */

public final class CaptionStyleCompat {
 public final int foregroundColor;
 public final int backgroundColor;
 public final int windowColor;
 public final int edgeType;
 public final int edgeColor;
 public final Typeface typeface;

 /**
  * Assigned in the static block. fromStyleWithDefaults reads it for every unset field, and its
  * typeface is null.
  */
 public static final CaptionStyleCompat DEFAULT_STYLE;

 public static CaptionStyleCompat fromSystemStyle(CaptioningManager.CaptionStyle style) {
  // CaptionStyle's has-checks exist only from API 21, so older releases take the legacy path
  // without defaults.
  return Util.SDK_INT >= 21 ? fromStyleWithDefaults(style) : fromLegacyStyle(style);
 }

 private static CaptionStyleCompat fromLegacyStyle(CaptioningManager.CaptionStyle style) {
  return new CaptionStyleCompat(style.foregroundColor, style.backgroundColor, 0, style.edgeType, style.edgeColor, style.getTypeface());
 }

 private static CaptionStyleCompat fromStyleWithDefaults(CaptioningManager.CaptionStyle style) {
  // The typeface is always taken from the system style, even when it returns null. Only the five
  // numeric fields can fall back.
  return new CaptionStyleCompat(style.hasForegroundColor() ? style.foregroundColor : DEFAULT_STYLE.foregroundColor, style.hasBackgroundColor() ? style.backgroundColor : DEFAULT_STYLE.backgroundColor, style.hasWindowColor() ? style.windowColor : DEFAULT_STYLE.windowColor, style.hasEdgeType() ? style.edgeType : DEFAULT_STYLE.edgeType, style.hasEdgeColor() ? style.edgeColor : DEFAULT_STYLE.edgeColor, style.getTypeface());
 }

 public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor, Typeface typeface) {
  this.foregroundColor = foregroundColor;
  this.backgroundColor = backgroundColor;
  this.windowColor = windowColor;
  this.edgeType = edgeType;
  this.edgeColor = edgeColor;
  this.typeface = typeface;
 }

 static {
  // white text on black, no window color, no edge
  DEFAULT_STYLE = new CaptionStyleCompat(-1, -16777216, 0, 0, -1, null);
 }
}
