/*
 * Animates the match header's team images, text holders and center block in the same two modes as
 * MatchAltBehavior. The expanded images are sized from the coordinator's viewport height
 * (contentSize) instead of the toolbar height. The image holders' vertical movement during
 * onTranslated does not follow the scrolled distance. An optional bottom write bar moves up by
 * exactly the scrolled distance in both translation callbacks and is reset by both setup
 * callbacks. onAttached must run before the other callbacks, which dereference the cached views;
 * onDetached drops them all again.
 */
package app.match;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.view.MelvibexCoordinator;

import melvibex.soccer_gen.feature_match.R;

public class MatchDefaultBehavior extends MelvibexCoordinator.TransitionListener {

    public String tag = "MatchDefaultBehavior";

    private RelativeLayout textHolderRight;
    private TextView titleVisitor;

    private RelativeLayout textHolderLeft;
    private TextView titleHome;

    private View imageHolderLeft;
    private View imageHolderRight;
    private View imageHome;
    private View imageVisitor;
    private View centerItem;
    private View matchDate;
    private View scoreTime;
    private View matchStatus;
    /**
     * This bar may be missing from the layout, so every use null-checks it; it is translated by
     * -fraction while scrolling.
     */
    private View bottomWriteBar;


    /**
     * Used as top and bottom margin around the expanded images and subtracted twice from
     * contentSize for their size.
     */
    private int margin = 10;
    /**
     * These stay zero until onAttached; the formulas divide by headerHeight, contentHeight and
     * offsetLimit.
     */
    private int headerHeight = 0;
    private int contentSize = 0;
    private int contentHeight = 0;
    private int offsetLimit = 0;

    /**
     * Nothing happens when a scroll starts; the views are moved only by the translation callbacks.
     */
    @Override
    public void onScrollStarted() {
    }

    /**
     * Resets all views to the expanded layout.
     */
    @Override
    public void onExpanded() {
        // After the base handling, leftover vertical offsets are cleared, including the bar's when
        // the layout has one.
        super.onExpanded();

        //----
        //Reset all the animation factors
        //----
        textHolderRight.setTranslationY(0);
        textHolderLeft.setTranslationY(0);
        imageHolderRight.setTranslationY(0);
        imageHolderLeft.setTranslationY(0);
        if (bottomWriteBar != null)
            bottomWriteBar.setTranslationY(0);

        //----
        //Reset all layout params of the views to default
        //----

        ViewGroup.MarginLayoutParams paramsImageRight =
                (RelativeLayout.LayoutParams) imageHolderRight.getLayoutParams();

        // Each cast assumes a RelativeLayout parent; the params objects are the views' own, so the
        // assignments below change their layout.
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
        // Scales go back to 1 and horizontal offsets to 0 before the expanded sizes are applied.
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

        // The center block and its inverse-scaled views also return to identity.
        centerItem.setTranslationY(0);
        centerItem.setScaleY(1.0f);
        matchDate.setScaleY(1.0f);
        matchStatus.setScaleY(1.0f);
        scoreTime.setScaleY(1.0f);

        // restore sizes and margins
        if (FootballApplication.isDefaultLocaleRtl()) {
            // Margins are left, top, right, bottom: in LTR the right holder's headerHeight gap is
            // on its right, and in RTL it moves to its left.
            paramsImageRight.setMargins(headerHeight, margin, 0, margin);
        } else {
            paramsImageRight.setMargins(0, margin, headerHeight, margin);
        }

        // The image size comes from the viewport height less both margins, e.g. contentSize 80 and
        // margin 10 give a 60 by 60 image.
        paramsImageRightImage.height = contentSize - margin * 2;
        paramsImageRightImage.width = contentSize - margin * 2;
        paramsImageLeft.height = contentSize - margin * 2;

        if (FootballApplication.isDefaultLocaleRtl()) {
            // The left holder uses the mirrored margins of the right one.
            paramsImageLeft.setMargins(0, margin, headerHeight, margin);
        } else {
            paramsImageLeft.setMargins(headerHeight, margin, 0, margin);
        }

        paramsImageLeftImage.height = contentSize - margin * 2;
        paramsImageLeftImage.width = contentSize - margin * 2;

        // Anchor 0 drops the BELOW relation set by onFixedFromOpen. The holder becomes contentSize
        // tall, invisible and pushed down by contentSize.
        textHolderParams.addRule(RelativeLayout.BELOW, 0);
        textHolderParams.height = contentSize;
        textHolderRight.setAlpha(0f);
        textHolderRight.setTranslationY(contentSize);


        textHolderParamsLeft.addRule(RelativeLayout.BELOW, 0);
        // Like the right holder, the left one is sized and offset from contentSize.
        textHolderParamsLeft.height = contentSize;
        textHolderLeft.setAlpha(0f);
        textHolderLeft.setTranslationY(contentSize);

        // The date leaves the layout in this mode until onFixedFromOpen.
        matchDate.setVisibility(View.GONE);
    }

    /**
     * Maps the scroll offset to proportional view values.
     */
    @Override
    public void onTranslated(int fraction, int diff, float offset) {
        super.onTranslated(fraction, diff, offset);

        // The scale runs from 1 to (contentSize - 2*margin)/headerHeight. E.g. 80, 10 and 100 give
        // 1 - 0.4*offset, ending at 0.6.
        float scale = 1.0f - (1.0f - (contentSize - 2 * margin) / (float) headerHeight) * offset;
        // The center Y scale is 1 at offset 0 and offsetLimit over two thirds of contentHeight at
        // offset 1.
        final float heightScale = (offsetLimit + (((float) (contentHeight * 0.6666666) - offsetLimit) * (1 - offset))) / (float) (contentHeight * 0.6666666);
        // The part of fraction beyond the viewport's share is truncated by the int cast. E.g.
        // contentSize 80, contentHeight 320 and fraction 100 give -(int)(0.75 * 100) = -75.
        final float centerItemTranslationY = -(int) ((1.0f - contentSize / (float) contentHeight) * fraction);
        // The images move down by offset*(3 + margin), 13 at offset 1, without following fraction.
        imageHolderRight.setTranslationY(offset * (3 + margin));
        imageHolderRight.setPivotY(headerHeight / 2);
        imageHolderRight.setPivotX(imageHolderRight.getWidth() / 2);
        imageHolderRight.setScaleX(scale);
        imageHolderRight.setScaleY(scale);
        // The bar rises by exactly the scrolled distance.
        if (bottomWriteBar != null)
            bottomWriteBar.setTranslationY(-fraction);
        if (FootballApplication.isDefaultLocaleRtl()) {
            // The holder slides toward the center by up to headerHeight / 2, an integer division;
            // RTL flips the sign, and the left holder uses the opposite signs.
            imageHolderRight.setTranslationX((headerHeight / 2) * offset);
        } else {
            imageHolderRight.setTranslationX(-(headerHeight / 2) * offset);
        }
        imageHolderLeft.setTranslationY(offset * (3 + margin));
        imageHolderLeft.setPivotY(headerHeight / 2);
        imageHolderLeft.setPivotX(imageHolderLeft.getWidth() / 2);
        imageHolderLeft.setScaleX(scale);
        imageHolderLeft.setScaleY(scale);
        if (FootballApplication.isDefaultLocaleRtl()) {
            imageHolderLeft.setTranslationX(-((headerHeight / 2) * offset));
        } else {
            imageHolderLeft.setTranslationX((headerHeight / 2) * offset);
        }

        // Both text holders are fully transparent at offset 1.
        textHolderRight.setAlpha(1f * (1 - offset));
        textHolderLeft.setAlpha(1f * (1 - offset));

        // With the example above the block ends 100 - 75 = 25 lower and shrinks toward the
        // contentHeight pivot.
        centerItem.setTranslationY(centerItemTranslationY + fraction);
        centerItem.setPivotY(contentHeight);
        centerItem.setScaleY(heightScale);
        // The inverse scale keeps the date, status and score from looking squeezed; the date also
        // fades out.
        matchDate.setScaleY(1 / heightScale);
        matchDate.setAlpha(1f * (1 - offset));
        matchStatus.setScaleY(1 / heightScale);
        scoreTime.setScaleY(1 / heightScale);
    }

    @Override
    public void onContentReset() {
        // The view references are dropped, but bottomWriteBar and the cached sizes stay;
        // onDetached clears the bar.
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
     * No extra work is done for scrolling while expanded.
     */
    @Override
    public void onExpandScroll(MelvibexCoordinator scrollBar, int currScroll) {
    }

    /**
     * Called when the transition is attached to a coordinator; looks up the header views.
     *
     * @param coordinator the coordinator holding the header views
     */

    @Override
    public void onAttached(MelvibexCoordinator coordinator) {
        // The views are found through the coordinator; the casts throw if the layout uses other
        // view types.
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
        // This returns null for layouts without the bar, which every later use allows for.
        bottomWriteBar = coordinator.findViewById(R.id.bottom_write_bar);

        // cache
        headerHeight = (int) FootballApplication
                .getInstance().getResources()
                .getDimension(melvibex.soccer_gen.R.dimen.match_info_header_image_container_height);
        // The viewport height, expanded offset and toolbar height are cached for all later
        // formulas.
        contentSize = coordinator.viewportHeight;
        contentHeight = coordinator.expandedOffset;
        offsetLimit = coordinator.toolbarHeight;
    }


    @Override
    public void onFixedFromOpen() {
        // This prepares the second mode: it clears leftover translations, including the bar's, and
        // resets scales before restoring header-sized images.
        super.onFixedFromOpen();

        //----
        //Reset all the animation factors
        //----
        textHolderRight.setTranslationY(0);
        textHolderLeft.setTranslationY(0);
        imageHolderRight.setTranslationY(0);
        imageHolderLeft.setTranslationY(0);
        if (bottomWriteBar != null)
            bottomWriteBar.setTranslationY(0);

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
        // Each holder becomes headerHeight tall with no margins, and its team image becomes a
        // square of that size.
        paramsImageRight.setMargins(0, 0, 0, 0);

        paramsImageRightImage.height = paramsImageRight.height;
        paramsImageRightImage.width = paramsImageRight.height;

        paramsImageLeft.height = headerHeight;
        paramsImageLeft.setMargins(0, 0, 0, 0);

        paramsImageLeftImage.height = paramsImageLeft.height;
        paramsImageLeftImage.width = paramsImageLeft.height;

        // Each text holder is anchored below its image holder again and made fully opaque.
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

        // The start scale is 2 - (contentSize - 4*margin)/headerHeight and falls linearly to 1.
        // E.g. 80, 10 and 100 give 2 - 0.4 = 1.6, so scale = 1.6 - 0.6*offset.
        final float scaleWidth = (1 - ((contentSize - 2 * margin - 2 * margin) / (float) headerHeight)) + 1;
        final float scaleWidthPercentage = (scaleWidth - 1) * offset;
        final float scale = scaleWidth - scaleWidthPercentage;

        // The center block starts at two thirds of contentHeight over offsetLimit and eases to 1
        // at offset 1.
        final float heightScale = (contentHeight / 3f * 2f) / offsetLimit;
        final float heightFactor = (heightScale - 1) * offset;

        // The integer difference is divided as float, e.g. (320 - 100)/50 = 4.4 at offset 0,
        // easing to 1.
        final float widthScale = (contentHeight - headerHeight) / (float) offsetLimit;
        final float widthFactor = (widthScale - 1) * offset;


        // The first two terms cancel, leaving -margin*(1 - offset): -10 at offset 0 and 0 at
        // offset 1.
        float extraTranslationY = -(offsetLimit * (1 - offset)) + (offsetLimit * (1 - offset)) - margin * (1 - offset);

        imageHolderRight.setTranslationY(extraTranslationY);
        // The holders scale from their top edge and start shifted outward by headerHeight / 2,
        // which shrinks to 0 at offset 1; RTL flips the sign.
        imageHolderRight.setPivotY(0);
        imageHolderRight.setPivotX(imageHolderRight.getWidth() / 2);
        imageHolderRight.setScaleX(scale);
        imageHolderRight.setScaleY(scale);
        if (FootballApplication.isDefaultLocaleRtl()) {
            imageHolderRight.setTranslationX(-((headerHeight / 2) * (1 - offset)));
        } else {
            imageHolderRight.setTranslationX((headerHeight / 2) * (1 - offset));
        }

        imageHolderLeft.setTranslationY(extraTranslationY);
        imageHolderLeft.setPivotY(0);
        imageHolderLeft.setPivotX(imageHolderLeft.getWidth() / 2);
        imageHolderLeft.setScaleX(scale);
        imageHolderLeft.setScaleY(scale);
        // The bar follows the scrolled distance here as well.
        if (bottomWriteBar != null)
            bottomWriteBar.setTranslationY(-fraction);
        if (FootballApplication.isDefaultLocaleRtl()) {
            imageHolderLeft.setTranslationX(((headerHeight / 2) * (1 - offset)));
        } else {
            imageHolderLeft.setTranslationX(-((headerHeight / 2) * (1 - offset)));
        }

        // The text holders sit headerHeight lower, fade with offset and stretch from their top;
        // the titles get the inverse scale.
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

        // The block starts a third of contentHeight lower and rises to 0 at offset 1; its children
        // get the inverse scale.
        centerItem.setTranslationY((contentHeight / 3f) * (1 - offset));
        centerItem.setPivotY(0);
        centerItem.setScaleY(heightScale - heightFactor);
        matchDate.setScaleY(1 / (heightScale - heightFactor));
        matchDate.setAlpha(1f * (1 - offset));
        matchStatus.setScaleY(1 / (heightScale - heightFactor));
        scoreTime.setScaleY(1 / (heightScale - heightFactor));
    }

    /**
     * The translations are cleared first, then every cached view is dropped, the bar included;
     * onAttached must run again before further callbacks.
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
        bottomWriteBar = null;
    }

    /**
     * No extra work is done for scrolling while collapsing.
     */
    @Override
    public void onCollapseScroll(MelvibexCoordinator scrollBar, int currScroll) {
    }
}
