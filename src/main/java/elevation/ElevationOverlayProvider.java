/*
 * Computes elevation overlay colours for Material surfaces from theme attributes. A colour is
 * tinted only when overlays are enabled and it equals the theme surface colour, ignoring alpha.
 * The tint grows with elevation divided by display density, and the result keeps the input
 * colour's own alpha.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlayProvider {
   private static final int FIXED_OVERLAY_ALPHA = (int)Math.round(5.1D);
   private final int elevationOverlayAccentColor;
   private final int elevationOverlayColor;
   private final boolean enabled;
   private final float displayDensity;
   private final int surfaceColor;

   public ElevationOverlayProvider(Context context) {
      // Missing theme attributes fall back to disabled and to colour 0.
      this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
            MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
            MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
            MaterialColors.getColor(context, R.attr.colorSurface, 0),
            context.getResources().getDisplayMetrics().density);
   }

   public ElevationOverlayProvider(boolean enabled, int elevationOverlayColor, int elevationOverlayAccentColor, int surfaceColor, float displayDensity) {
      this.enabled = enabled;
      this.elevationOverlayColor = elevationOverlayColor;
      this.elevationOverlayAccentColor = elevationOverlayAccentColor;
      this.surfaceColor = surfaceColor;
      this.displayDensity = displayDensity;
   }

   private boolean isThemeSurfaceColor(int color) {
      boolean matches;
      // Alpha is forced to 255 before comparing, so a translucent surface colour still matches.
      if(ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   public float calculateOverlayAlphaFraction(float elevation) {
      float density = this.displayDensity;
      // Returns (4.5 ln(1 + elevation/density) + 2)/100, capped at 1, and 0 when density or
      // elevation is not positive. For elevation 8 at density 2: ln 5 is about 1.609, times 4.5 is
      // 7.24, plus 2 is 9.24, which gives about 0.092.
      return !(density <= 0.0F) && !(elevation <= 0.0F)?Math.min(((float)Math.log1p((double)(elevation / density)) * 4.5F + 2.0F) / 100.0F, 1.0F):0.0F;
   }

   public int compositeOverlay(int color, float elevation) {
      float alphaFraction = this.calculateOverlayAlphaFraction(elevation);
      int alpha = Color.alpha(color);
      // Layering is done on the opaque colour, and the original alpha is put back at the end.
      color = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.elevationOverlayColor, alphaFraction);
      int composited = color;
      if(alphaFraction > 0.0F) {
         composited = color;
         // The accent layer, at a fixed alpha of 5 out of 255, is added only when there is some
         // overlay and an accent colour is set.
         if(this.elevationOverlayAccentColor != 0) {
            composited = MaterialColors.layer(color, ColorUtils.setAlphaComponent(this.elevationOverlayAccentColor, FIXED_OVERLAY_ALPHA));
         }
      }

      return ColorUtils.setAlphaComponent(composited, alpha);
   }

   public int compositeOverlayIfNeeded(int color, float elevation) {
      if(this.enabled && this.isThemeSurfaceColor(color)) {
         color = this.compositeOverlay(color, elevation);
      }

      return color;
   }

   public boolean isThemeElevationOverlayEnabled() {
      return this.enabled;
   }
}
