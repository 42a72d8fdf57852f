/*
 * Drives the match header's two team image holders, their text holders and a center block through
 * two animation modes as the coordinator reports scroll progress. onAttached looks up the views
 * and caches the header, expanded and toolbar sizes, and every other callback dereferences those
 * fields, so it must run first. onExpanded sets up one mode with images sized from the toolbar
 * height, and onTranslated shrinks them toward the center and fades the text as offset grows.
 * onFixedFromOpen sets up the other mode with header-sized images, and onTranslatedFixed scales
 * them from a larger start down to 1. Each setup callback resets scales and translations before
 * rewriting layout params, so its animation starts from known values.
 */
package app.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.view.MelvibexCoordinator;

import melvibex.soccer_gen.feature_match.R;

public class MatchAltBehavior extends MelvibexCoordinator.TransitionListener {

    public String tag = "MatchDefaultBehavior";

    /**
     * The text holders fade with offset and are stretched vertically in onTranslatedFixed, while
     * their title views get the inverse Y scale so the text keeps its proportions.
     */
    private RelativeLayout textHolderRight;
    private TextView titleVisitor;

    private RelativeLayout textHolderLeft;
    private TextView titleHome;

    /**
     * The holders carry the scale and translation animation; the inner team images only have their
     * layout size and translationX reset.
     */
    private View imageHolderLeft;
    private View imageHolderRight;
    private View imageHome;
    private View imageVisitor;
    /**
     * The center block is scaled vertically; matchDate, scoreTime and matchStatus get the inverse
     * of its Y scale.
     */
    private View centerItem;
    private View matchDate;
    private View scoreTime;
    private View matchStatus;


    /**
     * Used as top and bottom margin around the expanded images and subtracted twice from their
     * size, e.g. offsetLimit 56 gives 56 - 20 = 36.
     */
    private int margin = 10;
    /**
     * These stay 0 until onAttached fills them; the formulas divide by headerHeight, contentHeight
     * and offsetLimit, so onAttached has to run before any animation callback.
     */
    private int headerHeight = 0;
    private int contentSize = 0;
    private int contentHeight = 0;
    private int offsetLimit = 0;


    /**
     * Resets all views to the expanded layout.
     */
    @Override
    public void onExpanded() {
        // After the base handling, the vertical offsets left by a previous animation are cleared
        // before the layout params are rewritten.
        super.onExpanded();

        //----
        //Reset all the animation factors
        //----
        textHolderRight.setTranslationY(0);
        textHolderLeft.setTranslationY(0);
        imageHolderRight.setTranslationY(0);
        imageHolderLeft.setTranslationY(0);

        //----
        //Reset all layout params of the views to default
        //----

        ViewGroup.MarginLayoutParams paramsImageRight =
                (RelativeLayout.LayoutParams) imageHolderRight.getLayoutParams();

        // Each cast assumes the view sits in a RelativeLayout; getLayoutParams hands back the
        // view's own params object, so the assignments below change its layout.
        RelativeLayout.LayoutParams paramsImageRightImage =
                (RelativeLayout.LayoutParams) imageVisitor.getLayoutParams();

        RelativeLayout.LayoutParams paramsImageLeft =
                (RelativeLayout.LayoutParams) imageHolderLeft.getLayoutParams();

        RelativeLayout.LayoutParams paramsImageLeftImage =
                (RelativeLayout.LayoutParams) imageHome.getLayoutParams();

        RelativeLayout.LayoutParams textHolderParams =
                (RelativeLayout.LayoutParams) textHolderRight.getLayoutParams();

        RelativeLayout.LayoutParams textHolderParamsLeft =
                (RelativeLayout.LayoutParams) textHolderLeft.getLayoutParams();

        //----
        // SET ALL THE ANIMATION FACTORS OF THE DESIRED VIEWS
        //----
        imageHolderRight.setPivotY(0);
        // Scale goes back to 1 and translationX to 0, so onTranslated starts from the unscaled
        // layout.
        imageHolderRight.setScaleX(1.0f);
        imageHolderRight.setScaleY(1.0f);
        imageHolderRight.setTranslationX(0);
        imageVisitor.setTranslationX(0);
        textHolderRight.setScaleY(1.0f);
        titleVisitor.setScaleY(1.0f);

        imageHolderLeft.setPivotY(0);
        imageHolderLeft.setScaleX(1.0f);
        imageHolderLeft.setScaleY(1.0f);
        imageHolderLeft.setTranslationX(0);
        imageHome.setTranslationX(0);
        textHolderLeft.setScaleY(1.0f);
        titleHome.setScaleY(1.0f);

        // The center block and the three views that get its inverse scale return to scale 1 and no
        // offset.
        centerItem.setTranslationY(0);
        centerItem.setScaleY(1.0f);
        matchDate.setScaleY(1.0f);
        matchStatus.setScaleY(1.0f);
        scoreTime.setScaleY(1.0f);

        // restore sizes and margins
        if (FootballApplication.isDefaultLocaleRtl()) {
            // setMargins takes left, top, right, bottom: in LTR the right holder gets a
            // headerHeight gap on its right, and in RTL that gap moves to its left.
            paramsImageRight.setMargins(headerHeight, margin, 0, margin);
        } else {
            paramsImageRight.setMargins(0, margin, headerHeight, margin);
        }

        // Holder height and the square image become the toolbar height less both margins, e.g. 56
        // - 2 * 10 = 36.
        paramsImageRight.height = offsetLimit - margin * 2;
        paramsImageRightImage.height = offsetLimit - margin * 2;
        paramsImageRightImage.width = offsetLimit - margin * 2;
        paramsImageLeft.height = offsetLimit - margin * 2;

        if (FootballApplication.isDefaultLocaleRtl()) {
            // The left holder mirrors the right one: its headerHeight gap is on the left in LTR
            // and on the right in RTL.
            paramsImageLeft.setMargins(0, margin, headerHeight, margin);
        } else {
            paramsImageLeft.setMargins(headerHeight, margin, 0, margin);
        }

        paramsImageLeftImage.height = offsetLimit - margin * 2;
        paramsImageLeftImage.width = offsetLimit - margin * 2;

        // Anchor 0 drops the BELOW relation that onFixedFromOpen sets. The holder is then made
        // contentHeight - headerHeight tall, made invisible and pushed down by contentHeight; e.g.
        // 300 and 100 give a 200-tall holder moved 300 down.
        textHolderParams.addRule(RelativeLayout.BELOW, 0);
        textHolderParams.height = contentHeight - headerHeight;
        textHolderRight.setAlpha(0f);
        textHolderRight.setTranslationY(contentHeight);


        textHolderParamsLeft.addRule(RelativeLayout.BELOW, 0);
        textHolderParamsLeft.height = contentHeight - headerHeight;
        textHolderLeft.setAlpha(0f);
        textHolderLeft.setTranslationY(contentHeight);

        // In this mode the date is taken out of layout; onFixedFromOpen shows it again.
        matchDate.setVisibility(View.GONE);
    }

    /**
     * Maps the scroll offset to proportional view values.
     */
    @Override
    public void onTranslated(int fraction, int diff, float offset) {
        super.onTranslated(fraction, diff, offset);

        // The image scale runs linearly from 1 at offset 0 to (offsetLimit -
        // 2*margin)/headerHeight at offset 1. E.g. offsetLimit 56, margin 10 and headerHeight 100
        // give 1 - 0.64*offset, ending at 0.36.
        float scale = 1.0f - (1.0f - (offsetLimit - 2 * margin) / (float) headerHeight) * offset;
        // The center block's Y scale is 1 at offset 0 and offsetLimit over two thirds of
        // contentHeight at offset 1. E.g. contentHeight 300 and offsetLimit 50 end at 50/200 =
        // 0.25.
        final float heightScale = (offsetLimit + (((float) (contentHeight * 0.6666666) - offsetLimit) * (1 - offset))) / (float) (contentHeight * 0.6666666);
        // This shifts the views up by the part of fraction beyond the toolbar's share, and the int
        // cast truncates. E.g. offsetLimit 50, contentHeight 300 and fraction 120 give
        // -(int)(0.8333 * 120) = -100.
        final float centerItemTranslationY = -(int) ((1.0f - offsetLimit / (float) contentHeight) * fraction);
        // The images follow that shift and rise up to 13 more at offset 1 (3 + margin). They scale
        // around half of headerHeight vertically and their own horizontal center.
        imageHolderRight.setTranslationY(centerItemTranslationY - (offset * (3 + margin)));
        imageHolderRight.setPivotY(headerHeight / 2);
        imageHolderRight.setPivotX(imageHolderRight.getWidth() / 2);
        imageHolderRight.setScaleX(scale);
        imageHolderRight.setScaleY(scale);
        if (FootballApplication.isDefaultLocaleRtl()) {
            // The holder slides toward the center by up to headerHeight / 2, an integer division
            // (50 for 100). RTL flips the sign, and the left holder below uses the opposite signs.
            imageHolderRight.setTranslationX((headerHeight / 2) * offset);
        } else {
            imageHolderRight.setTranslationX(-(headerHeight / 2) * offset);
        }

        imageHolderLeft.setTranslationY(centerItemTranslationY - (offset * (3 + margin)));
        imageHolderLeft.setPivotY(headerHeight / 2);
        imageHolderLeft.setPivotX(imageHolderLeft.getWidth() / 2);
        imageHolderLeft.setScaleX(scale);
        imageHolderLeft.setScaleY(scale);
        if (FootballApplication.isDefaultLocaleRtl()) {
            imageHolderLeft.setTranslationX(-((headerHeight / 2) * offset));
        } else {
            imageHolderLeft.setTranslationX((headerHeight / 2) * offset);
        }

        // The text holders fade linearly and are fully transparent at offset 1.
        textHolderRight.setAlpha(1f * (1 - offset));
        textHolderLeft.setAlpha(1f * (1 - offset));

        // Adding fraction back leaves the block shifted by fraction minus the truncated value, 120
        // - 100 = 20 in the example above. The pivot at contentHeight makes it shrink toward that
        // line.
        centerItem.setTranslationY(centerItemTranslationY + fraction);
        centerItem.setPivotY(contentHeight);
        centerItem.setScaleY(heightScale);
        // The inverse scale cancels the block's squeeze for these views; at a 0.25 block scale
        // they get 4. The date also fades out.
        matchDate.setScaleY(1 / heightScale);
        matchDate.setAlpha(1f * (1 - offset));
        matchStatus.setScaleY(1 / heightScale);
        scoreTime.setScaleY(1 / heightScale);
    }

    @Override
    public void onContentReset() {
        // Only the view references are released and the cached sizes stay, so onAttached must run
        // again before any callback that touches the views.
        textHolderRight = null;
        titleVisitor = null;

        textHolderLeft = null;
        titleHome = null;

        imageHolderLeft = null;
        imageHolderRight = null;
        imageHome = null;
        imageVisitor = null;
        centerItem = null;
        matchDate = null;
        scoreTime = null;
        matchStatus = null;
    }


    /**
     * Called when the transition is attached to a coordinator; looks up the header views.
     *
     * @param coordinator the coordinator holding the header views
     */

    @Override
    public void onAttached(MelvibexCoordinator coordinator) {
        // The views are found through the coordinator. The text holders and titles are cast, so a
        // layout using other view types throws here.
        imageHolderLeft = coordinator.findViewById(R.id.image_holder_left);
        imageHolderRight = coordinator.findViewById(R.id.image_holder_right);
        imageHome = coordinator.findViewById(R.id.matchinfo_imagehome);
        imageVisitor = coordinator.findViewById(R.id.matchinfo_imagevisitor);
        textHolderLeft = (RelativeLayout) coordinator.findViewById(R.id.text_holder_left);
        titleVisitor = (TextView) coordinator.findViewById(R.id.matchinfo_titlevisitor);
        textHolderRight = (RelativeLayout) coordinator.findViewById(R.id.text_holder_right);
        titleHome = (TextView) coordinator.findViewById(R.id.matchinfo_titlehome);
        centerItem = coordinator.findViewById(R.id.center_item);
        matchDate = coordinator.findViewById(R.id.matchinfo_date);
        scoreTime = coordinator.findViewById(R.id.matchinfo_scoretime);
        matchStatus = coordinator.findViewById(R.id.matchinfo_status);

        // cache
        headerHeight = (int) FootballApplication
                .getInstance().getResources()
                .getDimension(melvibex.soccer_gen.R.dimen.match_info_header_image_container_height);
        // The header height is converted to pixels and truncated to int. The coordinator's
        // viewport height, expanded offset and toolbar height feed all later formulas.
        contentSize = coordinator.viewportHeight;
        contentHeight = coordinator.expandedOffset;
        offsetLimit = coordinator.toolbarHeight;
    }


    @Override
    public void onFixedFromOpen() {
        // This sets up the second mode: it clears leftover translations and resets scales as
        // onExpanded does, then gives the images full header size.
        super.onFixedFromOpen();

        //----
        //Reset all the animation factors
        //----
        textHolderRight.setTranslationY(0);
        textHolderLeft.setTranslationY(0);
        imageHolderRight.setTranslationY(0);
        imageHolderLeft.setTranslationY(0);

        //----
        //Reset all layout params of the views to default
        //----

        RelativeLayout.LayoutParams paramsImageRight =
                (RelativeLayout.LayoutParams) imageHolderRight.getLayoutParams();

        RelativeLayout.LayoutParams paramsImageRightImage =
                (RelativeLayout.LayoutParams) imageVisitor.getLayoutParams();

        RelativeLayout.LayoutParams paramsImageLeft =
                (RelativeLayout.LayoutParams) imageHolderLeft.getLayoutParams();

        RelativeLayout.LayoutParams paramsImageLeftImage =
                (RelativeLayout.LayoutParams) imageHome.getLayoutParams();

        RelativeLayout.LayoutParams textHolderParams =
                (RelativeLayout.LayoutParams) textHolderRight.getLayoutParams();

        RelativeLayout.LayoutParams textHolderParamsLeft =
                (RelativeLayout.LayoutParams) textHolderLeft.getLayoutParams();

        //----
        // SET ALL THE ANIMATION FACTORS OF THE DESIRED VIEWS
        //----
        imageHolderRight.setPivotY(0);
        imageHolderRight.setScaleX(1.0f);
        imageHolderRight.setScaleY(1.0f);
        imageHolderRight.setTranslationX(0);
        imageVisitor.setTranslationX(0);
        textHolderRight.setScaleY(1.0f);
        titleVisitor.setScaleY(1.0f);
        imageHolderLeft.setPivotY(0);
        imageHolderLeft.setScaleX(1.0f);
        imageHolderLeft.setScaleY(1.0f);
        imageHolderLeft.setTranslationX(0);
        imageHome.setTranslationX(0);
        textHolderLeft.setScaleY(1.0f);
        titleHome.setScaleY(1.0f);
        centerItem.setTranslationY(0);
        centerItem.setScaleY(1.0f);
        matchDate.setScaleY(1.0f);
        matchStatus.setScaleY(1.0f);
        scoreTime.setScaleY(1.0f);

        // restore sizes and margins
        paramsImageRight.height = headerHeight;
        // Each holder becomes headerHeight tall with no margins, and its team image becomes square
        // at that size, e.g. 100 by 100.
        paramsImageRight.setMargins(0, 0, 0, 0);

        paramsImageRightImage.height = paramsImageRight.height;
        paramsImageRightImage.width = paramsImageRight.height;

        paramsImageLeft.height = headerHeight;
        paramsImageLeft.setMargins(0, 0, 0, 0);

        paramsImageLeftImage.height = paramsImageLeft.height;
        paramsImageLeftImage.width = paramsImageLeft.height;

        // Each text holder is anchored below its image holder again, undoing the anchor 0 from
        // onExpanded, and becomes fully opaque.
        textHolderParams.addRule(RelativeLayout.BELOW, R.id.image_holder_right);
        textHolderRight.setAlpha(1f);

        textHolderParamsLeft.addRule(RelativeLayout.BELOW, R.id.image_holder_left);
        textHolderLeft.setAlpha(1f);

        // This shows the date again after onExpanded hid it.
        matchDate.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTranslatedFixed(int fraction, int diff, float offset) {
        super.onTranslatedFixed(fraction, diff, offset);

        // The start scale is 2 - (offsetLimit - 4*margin)/headerHeight and falls linearly to 1 at
        // offset 1. E.g. 56, 10 and 100 give 2 - 0.16 = 1.84, so scale = 1.84 - 0.84*offset.
        final float scaleWidth = (1.0f - (float) (offsetLimit - (2 * margin) - (2 * margin))
                / ((float) headerHeight)) + 1.0f;
        final float scaleWidthFactor = scaleWidth - 1.0f;
        final float scale = scaleWidth - (scaleWidthFactor * offset);

        // The center block starts stretched by two thirds of contentHeight over offsetLimit and
        // eases to 1 at offset 1; e.g. 200/50 = 4.
        final float heightScale = (contentHeight / 3f * 2f) / offsetLimit;
        final float heightFactor = (heightScale - 1) * offset;

        // The text holder Y scale follows the same pattern: (contentHeight -
        // headerHeight)/offsetLimit at offset 0, e.g. (300 - 100)/50 = 4, down to 1.
        final float widthScale = (float) (contentHeight - headerHeight) / (float) offsetLimit;
        final float widthFactor = (widthScale - 1) * offset;


        // The first two terms cancel, so this is -margin*(1 - offset): -10 at offset 0 and 0 at
        // offset 1.
        float extraTranslationY = -(offsetLimit * (1 - offset)) + (offsetLimit * (1 - offset)) - margin * (1 - offset);

        imageHolderRight.setTranslationY(extraTranslationY);
        // The holders scale from their top edge and start shifted outward by headerHeight / 2,
        // reaching no shift at offset 1. RTL flips the sign.
        imageHolderRight.setPivotY(0);
        imageHolderRight.setPivotX(imageHolderRight.getWidth() / 2);
        imageHolderRight.setScaleX(scale);
        imageHolderRight.setScaleY(scale);
        if (FootballApplication.isDefaultLocaleRtl()) {
            imageHolderRight.setTranslationX(-(headerHeight / 2) * (1 - offset));
        } else {
            imageHolderRight.setTranslationX(+(headerHeight / 2) * (1 - offset));
        }

        imageHolderLeft.setTranslationY(extraTranslationY);
        imageHolderLeft.setPivotY(0);
        imageHolderLeft.setPivotX(imageHolderLeft.getWidth() / 2);
        imageHolderLeft.setScaleX(scale);
        imageHolderLeft.setScaleY(scale);
        if (FootballApplication.isDefaultLocaleRtl()) {
            imageHolderLeft.setTranslationX((headerHeight / 2) * (1 - offset));
        } else {
            imageHolderLeft.setTranslationX(-(headerHeight / 2) * (1 - offset));
        }

        // The text holders sit headerHeight lower, fade with offset and stretch from their top;
        // the titles get the inverse so the text keeps its proportions.
        textHolderRight.setPivotY(0);
        textHolderRight.setTranslationY(headerHeight);
        textHolderRight.setAlpha(1f * (1 - offset));
        textHolderRight.setScaleY(widthScale - widthFactor);
        titleVisitor.setScaleY(1 / (widthScale - widthFactor));

        textHolderLeft.setPivotY(0);
        textHolderLeft.setTranslationY(headerHeight);
        textHolderLeft.setAlpha(1f * (1 - offset));
        textHolderLeft.setScaleY(widthScale - widthFactor);
        titleHome.setScaleY(1 / (widthScale - widthFactor));

        // The block starts a third of contentHeight lower (100 for 300), rises to 0 at offset 1
        // and scales from its top. The date, status and score get the inverse scale.
        centerItem.setTranslationY((contentHeight / 3f) * (1 - offset));
        centerItem.setPivotY(0);
        centerItem.setScaleY(heightScale - heightFactor);
        matchDate.setScaleY(1 / (heightScale - heightFactor));
        matchDate.setAlpha(1f * (1 - offset));
        matchStatus.setScaleY(1 / (heightScale - heightFactor));
        scoreTime.setScaleY(1 / (heightScale - heightFactor));
    }

    /**
     * Only the vertical translations are cleared; scales, layout params and cached references are
     * left as they are.
     */
    @Override
    public void onDetached() {

        //----
        //Reset all the animation factors
        //----
        textHolderRight.setTranslationY(0);
        textHolderLeft.setTranslationY(0);
        imageHolderRight.setTranslationY(0);
        imageHolderLeft.setTranslationY(0);
    }
}
