/*
 * Text view that applies a line height from its text appearance when its own attributes and style
 * set none. The constructor wraps the context in a Material theme overlay. It then looks for a
 * line height in the MaterialTextView attributes and, failing that, reads one from the
 * android:textAppearance style. setTextAppearance applies the appearance's line height again after
 * the normal update. Both paths do nothing when the theme's textAppearanceLineHeightEnabled
 * attribute is false.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

  public class LineHeightTextView extends AppCompatTextView {

  public LineHeightTextView(Context context, AttributeSet attrs) {
    // Uses the platform textViewStyle as the default style attribute.
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public LineHeightTextView(
      Context context, AttributeSet attrs, int defStyleAttr) {
    // The overlay wraps the context before super runs, so getContext() in applyLineHeight sees the
    // overlaid theme. defStyleRes is 0, so only the style attribute and the theme supply defaults.
    super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
    applyLineHeight(attrs, defStyleAttr, 0);
  }

  @Override
  public void setTextAppearance(Context context, int resId) {
    super.setTextAppearance(context, resId);

    if (isLineHeightEnabled(context)) {
      Resources.Theme theme = context.getTheme();
      applyTextAppearance(theme, resId);
    }
  }

  private static boolean isLineHeightEnabled(Context context) {
    // A theme that does not set the attribute counts as enabled.
    return MaterialAttributes.resolveBoolean(
        context, R.attr.textAppearanceLineHeightEnabled, true);
  }

  private void applyLineHeight(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    Context context = getContext();

    if (!isLineHeightEnabled(context)) {
      return;
    }

    Resources.Theme theme = context.getTheme();
    boolean lineHeightFound = hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes);

    // A line height set directly on the view wins, and the text appearance is read only as a
    // fallback. A result of -1 means no appearance was given.
    if (!lineHeightFound) {
      int textAppearanceResId = getTextAppearanceResId(theme, attrs, defStyleAttr, defStyleRes);
      if (textAppearanceResId != -1) {
        applyTextAppearance(theme, textAppearanceResId);
      }
    }
  }

  private static boolean hasLineHeightAttribute(
      Context context,
      Resources.Theme theme,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    TypedArray array =
        theme.obtainStyledAttributes(
            attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);

    int lineHeight =
        resolveLineHeight(
            context,
            array,
            R.styleable.MaterialTextView_android_lineHeight,
            R.styleable.MaterialTextView_lineHeight);

    // Each TypedArray is recycled right after it is read and before the method returns.
    array.recycle();
    return lineHeight != -1;
  }

  private static int getTextAppearanceResId(
      Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray array =
        theme.obtainStyledAttributes(
            attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);

    int textAppearanceResId =
        array.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
    array.recycle();
    return textAppearanceResId;
  }

  private void applyTextAppearance(Resources.Theme theme, int resId) {
    TypedArray array =
        theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);

    int lineHeight =
        resolveLineHeight(
            getContext(),
            array,
            R.styleable.MaterialTextAppearance_android_lineHeight,
            R.styleable.MaterialTextAppearance_lineHeight);

    array.recycle();

    // A negative result means neither attribute was set, and the current line height is left
    // alone.
    if (lineHeight >= 0) {
      setLineHeight(lineHeight);
    }
  }

  // first non-negative dimension among the given attributes, or -1
  private static int resolveLineHeight(Context context, TypedArray array, int... attrs) {
    int lineHeight = -1;
    int i = 0;
    // android:lineHeight is tried before the app lineHeight attribute, and the loop stops at the
    // first non-negative size. For example, a missing android:lineHeight gives -1, then a
    // lineHeight of 20px gives 20.
    while (i < attrs.length && lineHeight < 0) {
      lineHeight = MaterialResources.getDimensionPixelSize(context, array, attrs[i], -1);
      i++;
    }
    return lineHeight;
  }
}
