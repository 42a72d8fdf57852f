/*
 * Radio button that can replace its button tint with a state list built from the theme's surface,
 * on-surface and activated colors. The constructor wraps the context in a theme overlay, applies
 * any buttonTint attribute and reads the useMaterialThemeColors flag. The theme tint itself is
 * applied on attach or through setUseMaterialThemeColors, and the list is built once and then
 * cached.
 */
package material.radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A MaterialRadioButton is a subclass of {@link androidx.appcompat.widget.AppCompatRadioButton}
 * that applies Material theming in addition to the superclass's theming.
 */
public class MaterialRadioButton extends AppCompatRadioButton {

  private static final int defaultStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  /**
   * Order matters: a ColorStateList uses the first row that matches, and each row lines up with
   * the same index in the colors array; a negated attribute means that state is absent.
   */
  private static final int[][] stateTintColors =
          new int[][] {
                  new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                  new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                  new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                  new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
          };

  /**
   * Built on first use by getMaterialThemeColorsTintList and reused after that.
   */
  private ColorStateList materialTintList;
  private boolean useMaterialThemeColors;

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.radioButtonStyle);
  }

  public MaterialRadioButton(Context context, AttributeSet attrs, int defStyle) {
    // The overlay is applied before super, and context is then reassigned to the wrapped one so
    // attributes resolve against the overlay theme.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyle, defaultStyleRes), attrs, defStyle);
    context = getContext();

    TypedArray a =
            ThemeEnforcement.obtainStyledAttributes(
                    context,
                    attrs,
                    R.styleable.MaterialRadioButton,
                    defStyle,
                    defaultStyleRes);

    // Set only when the attribute is present; otherwise the superclass tint stays.
    if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, a, R.styleable.MaterialRadioButton_buttonTint));
    }

    useMaterialThemeColors =
            a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

    // Recycled only after both attributes have been read.
    a.recycle();
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      int[][] states = stateTintColors;
      int[] colors = new int[states.length];
      // Each entry layers a color over the surface at an alpha: activated fully opaque when
      // checked, on-surface at 0.54 when unchecked, and on-surface at 0.38 in both disabled
      // states.
      int materialColorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
      int materialColorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int materialColorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

      // Checked
      colors[0] = MaterialColors.layer(materialColorSurface, materialColorControlActivated, 1f);
      // Unchecked
      colors[1] = MaterialColors.layer(materialColorSurface, materialColorOnSurface, 0.54f);
      // Disabled Checked
      colors[2] = MaterialColors.layer(materialColorSurface, materialColorOnSurface, 0.38f);
      // Disabled Unchecked
      colors[3] = MaterialColors.layer(materialColorSurface, materialColorOnSurface, 0.38f);

      materialTintList = new ColorStateList(states, colors);
    }
    return materialTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Applies the theme tint only when no tint is set, so a buttonTint from attributes wins over
    // the flag.
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Sets whether the radiobutton should use the current Material theme's colors.
   *
   * <p>This should be called after {@link #setButtonTintList(ColorStateList)} if the radiobutton
   * should use the theme's colors instead of a custom set tint list.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
    } else {
      // Turning the flag off clears the tint to null, which also removes any tint set earlier.
      CompoundButtonCompat.setButtonTintList(this, null);
    }
  }
}
