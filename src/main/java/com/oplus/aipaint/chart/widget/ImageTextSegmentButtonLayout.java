/*
 * Implements a horizontal segmented control whose segments are TextView or ImageView children,
 * with a rounded background and a sliding indicator painted behind the selected segment. addView
 * wraps each child as a segment and appends entries at the same index to three lists:
 * segmentViews, pressHelpers and textColorAnimators. onViewRemoved removes the matching entries
 * again. Selection changes from touch, keys or accessibility all go through setSelectedPosition,
 * which restyles the text and starts springs. Those springs write indicatorCenterX and
 * indicatorWidth, and updateIndicatorBounds turns them into indicatorRect for onDraw. onMeasure
 * and distributeWidths size the segments, and onLayout snaps the indicator onto the selected
 * segment whenever needsLayout has been set.
 */
package com.oplus.aipaint.chart.widget;

import dynamicanimation.DynamicAnimation;
import dynamicanimation.DynamicState;
import dynamicanimation.SpringForce;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.TextViewCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;

import clipmode.ClipModeProvider;
import clippath.ClipRoundRectHelper;
import colorutil.ColorUtils2;

import com.garberex.appcompat.grid.COUIResponsiveUtils;
import com.garberex.component.responsiveui.ResponsiveUIModel;
import com.garberex.component.responsiveui.layoutgrid.MarginType;
import com.oplus.aipaint.chart.R;
import com.oplus.aipaint.common.utils.LogUtils2;

import darkmode.DarkModeUtils;

import drawable.CompositeDrawable;
import drawable.FeedbackDrawable;
import drawable.HighlightDrawable;

import interpolator.EaseInterpolator;

import pressfeedback.TouchFeedback;

import screen.ScreenUtils;

import textscale.TextScaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * A LinearLayout forced to horizontal orientation that draws its own background and indicator in
 * onDraw, while the framework draws the segment children on top afterwards.
 */
public class ImageTextSegmentButtonLayout extends LinearLayout {
    private static final String TAG = "ImageTextSegmentButtonLayout";
    /**
     * Passed through elasticFactor as the multiplier of the finger offset in
     * computeElasticDisplacement, so it controls how fast a drag approaches the overDistance
     * limit.
     */
    private static final float DIST_ELASTIC_FACTOR = 0.12f;

    /**
     * Sentinel for "no segment"; it matches the -1 that ArrayList.indexOf returns for a view that
     * is not a segment.
     */
    private static final int NO_POSITION = -1;

    @ColorInt
    private int indicatorColor;
    @ColorInt
    private int backgroundColor;
    /**
     * Color of the shadow layer drawn around the indicator in the first of the two indicator
     * passes in onDraw.
     */
    private int shadowColor;
    /**
     * Last array handed to setSegmentButtons; it is compared element by element so that an
     * identical array does not rebuild the children.
     */
    private String[] segmentTexts;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its left and top stay 0, and onLayout sets right and bottom to the view size; viewRect
     * copies it as the background rectangle.
     */
    private final Rect clipBounds = new Rect();
    private final RectF viewRect = new RectF();
    /**
     * The rectangle painted as the indicator; updateIndicatorRect sets it directly from the
     * selected child, and updateIndicatorBounds rebuilds it from center, width, height and press
     * scale.
     */
    private final RectF indicatorRect = new RectF();
    /**
     * Shared path that OutlineClipper fills; drawClippedRoundRect resets it before each use.
     */
    private final Path clipPath = new Path();
    /**
     * Moves the indicator center when the selection changes; its end listener arms
     * pendingTouchDown.
     */
    private DynamicState selectCenterSpring;
    /**
     * Animates indicatorWidth to the width of the newly selected segment, because segments can
     * differ in width.
     */
    private DynamicState indicatorWidthSpring;
    /**
     * Moves the indicator center while dragging and snaps it back on release; it writes the same
     * indicatorCenterX as selectCenterSpring, which is why the running springs are cancelled
     * before another is started.
     */
    private DynamicState dragCenterSpring;
    private float indicatorWidth;
    private float indicatorHeight;
    /**
     * Rebuilt from the screen size on each getResponsiveWidth call to compute the grid width that
     * caps an exact measure spec.
     */
    private final ResponsiveUIModel responsiveUiModel = new ResponsiveUIModel(getContext(), 0, 0);
    /**
     * Press-scale helper for the indicator itself; its callback writes indicatorScale, which
     * shrinks or grows indicatorRect about its center.
     */
    private TouchFeedback pressScaleHelper;
    /**
     * The entry at index i belongs to segmentViews.get(i); it gives press feedback to that child.
     */
    private final ArrayList<TouchFeedback> pressHelpers = new ArrayList<>();
    /**
     * Aligned with segmentViews like pressHelpers; image segments hold null because they have no
     * text color to animate.
     */
    private final ArrayList<TextColorAnimator> textColorAnimators = new ArrayList<>();
    /**
     * Segments in child order; every index used by touch, selection and drawing refers to this
     * list.
     */
    private final ArrayList<View> segmentViews = new ArrayList<>();
    /**
     * Widths computed in onMeasure, in child order; distributeWidths may replace them before they
     * are copied into each child's LayoutParams.
     */
    private final ArrayList<Integer> segmentWidths = new ArrayList<>();
    /**
     * Lower bound for a text segment, applied both as the TextView min width and in
     * measureSegmentWidth.
     */
    private final int minSegmentWidth;
    private final int horizontalPadding;
    private final int verticalPadding;
    private final int shadowOffset;
    private final int shadowRadius;
    private final int defaultRadius;
    /**
     * Never added to the layout; it only carries the text appearance whose paint measures segment
     * text.
     */
    private final TextView measureTextView = new TextView(getContext());

    //text
    @ColorInt
    private int unselectedTextColor;
    @ColorInt
    private int selectedTextColor;
    /**
     * Set by updateMeasurePaint to measureTextView's paint; while it is still null,
     * measureSegmentWidth uses the segment's own paint.
     */
    private TextPaint textPaint = null;
    /**
     * Pixel size that overrides the text appearance size; 0 means the appearance size is kept.
     */
    private float textSize;
    private boolean textScaleEnabled;

    private OnSelectStartListener selectStartListener = null;

    /**
     * Response given to all three springs when ensureAnimators builds them; setIndicatorResponse
     * discards the springs so the new value takes effect.
     */
    private float indicatorResponse = 0.3f;
    private float indicatorCenterX;
    private float indicatorScale = 1.0f;
    private int backgroundRadius;
    private int indicatorRadius;
    /**
     * Vertical center of the indicator; it is only set in updateIndicatorRect, because the
     * indicator never moves vertically.
     */
    private float indicatorCenterY;
    /**
     * X where the current drag offset is measured from; dragIndicator moves it to the finger after
     * a selection spring ends, so the offset restarts at zero.
     */
    private float touchDownX;
    /**
     * True only for a gesture that went down on the already selected segment; only such a gesture
     * moves the indicator with the finger.
     */
    private boolean isDragging = false;
    /**
     * Set when selectCenterSpring ends, whether it finished or was cancelled; the next
     * dragIndicator call consumes it to rebase touchDownX.
     */
    private boolean pendingTouchDown = false;
    private boolean hapticEnabled = true;
    /**
     * Indicator center that the elastic drag offset is added to; it is set on touch down and moved
     * to the target center whenever animateToSegment starts.
     */
    private float dragBaseX;
    /**
     * Set on size change, child addition and text size change; onLayout clears it after snapping
     * indicatorRect onto the selected segment.
     */
    private boolean needsLayout = false;
    private boolean responsiveWidthEnabled = true;
    /**
     * Index of the segment under the current touch event, or NO_POSITION when the finger is
     * outside every segment or in a gap.
     */
    private int touchedIndex = NO_POSITION;
    /**
     * touchedIndex of the previous event, kept so that a move can detect the finger leaving a
     * segment.
     */
    private int previousTouchedIndex = NO_POSITION;
    private int selectedPosition = 0;
    /**
     * Selection before the last change; setSelectedPosition uses it to unselect and fade out the
     * old segment.
     */
    private int previousSelectedPosition = NO_POSITION;
    private AttributeSet attributeSet = null;
    private int defStyleAttr = 0;
    private int defStyleRes = 0;

    /**
     * Platform touch slop; a drag further than this asks the parent to stop intercepting.
     */
    private int touchSlop = 0;
    /**
     * Limit of the elastic drag offset; it starts from a resource value and is recomputed by each
     * updateIndicatorBounds call.
     */
    private int overDistance;
    /**
     * While dragging, each segment's hit area shrinks by this amount on both sides, and it is
     * added to overDistance for inner segments.
     */
    private int switchDistance;
    private float elasticFactor;

    /**
     * Maps each raw offset x to (1 - 1/(|x|*displacement/elasticScaling + 1)) * elasticScaling *
     * sign(x), which grows with |x| but never reaches elasticScaling. dragIndicator passes the
     * factor 0.12 first and overDistance second, so overDistance becomes the ceiling of the
     * visible drag.
     */
    private static double[] computeElasticDisplacement(double displacement, double elasticScaling, double[] position) {
        double[] delta = new double[position.length];
        for (int i = 0; i < position.length; i++) {
            // A zero limit or zero factor yields no movement, and this check also keeps the
            // division below from dividing by zero.
            if (elasticScaling == 0.0 || displacement == 0.0) {
                delta[i] = 0;
            } else {
                // Example: x = 500, factor 0.12, limit 100 gives 500*0.12/100 = 0.6, then 1 -
                // 1/1.6 = 0.375, then 0.375*100 = 37.5 px in the direction of x.
                delta[i] = (1.0 - (1.0 / ((Math.abs(position[i]) * displacement / elasticScaling + 1.0)))) * elasticScaling * Math.signum(position[i]);
            }
        }
        return delta;
    }

    @SuppressLint("RestrictedApi")
    public ImageTextSegmentButtonLayout(Context context) {
        this(context, null);
    }

    @SuppressLint("RestrictedApi")
    public ImageTextSegmentButtonLayout(Context context, AttributeSet attrs) {
        // Falls back to the theme attribute for this widget's style.
        this(context, attrs, R.attr.imageTextSegmentButtonStyle);
    }

    @SuppressLint("RestrictedApi")
    public ImageTextSegmentButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // Falls back to the default segment button style resource when the theme attribute
        // provides nothing.
        this(context, attrs, defStyleAttr, R.style.SegmentButton);
    }

    @SuppressLint("RestrictedApi")
    public ImageTextSegmentButtonLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        DarkModeUtils.setForceDarkAllowed(this, false);
        attributeSet = attrs;
        // A style named in the XML takes precedence for the stored defStyleAttr; the constructor
        // argument is used only when the XML names none.
        if (attrs != null) {
            this.defStyleAttr = attrs.getStyleAttribute();
        }
        if (this.defStyleAttr == 0) {
            this.defStyleAttr = defStyleAttr;
        }
        this.defStyleRes = defStyleRes;
        final Resources res = getResources();
        minSegmentWidth = res.getDimensionPixelOffset(R.dimen.coui_segment_min_width);
        elasticFactor = DIST_ELASTIC_FACTOR;
        overDistance = res.getDimensionPixelOffset(R.dimen.coui_segment_over_distance);
        switchDistance = res.getDimensionPixelOffset(R.dimen.coui_segment_switch_distance);
        horizontalPadding = res.getDimensionPixelOffset(R.dimen.coui_segment_btn_padding_horizontal);
        verticalPadding = res.getDimensionPixelOffset(R.dimen.coui_segment_btn_padding_vertical);
        shadowOffset = res.getDimensionPixelOffset(R.dimen.coui_segment_shadow_offset);
        shadowRadius = res.getDimensionPixelOffset(R.dimen.coui_segment_shadow_radius);
        defaultRadius = res.getDimensionPixelOffset(R.dimen.coui_segment_radius);
        // Provides the background radius default before readAttributes, which can override it from
        // XML.
        backgroundRadius = res.getDimensionPixelOffset(com.oplus.aipaint.base.R.dimen.dp_12);
        indicatorRadius = defaultRadius;
        // Attributes must be read before initPaints, because updateMeasurePaint depends on
        // textSize and textScaleEnabled.
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
        // A ViewGroup skips onDraw by default, and the background and indicator are painted there.
        setWillNotDraw(false);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        // The view's own background is made transparent because drawBackground paints the rounded
        // background in onDraw.
        setBackgroundColor(0);
        // Children and the indicator shadow are not clipped to the view bounds or padding, so
        // scaled press feedback and shadow stay visible.
        setClipChildren(false);
        setClipToPadding(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Reads the clip mode once; drawClippedRoundRect depends on it for every rounded shape.
        outlineClipper = new OutlineClipper();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Cross-fades one text segment between unselectedTextColor and selectedTextColor, with one
     * animator per direction. The shared fraction records how far toward the selected color the
     * text is, so reversing mid-fade continues from the current color.
     */
    private class TextColorAnimator {
        private TextView textView;
        private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        private final ValueAnimator selectAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        private final ValueAnimator deselectAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        private float fraction = 0f;

        public TextColorAnimator(TextView textView) {
            this.textView = textView;
            selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = animation.getAnimatedFraction();
                    // The outer color fields are read on every frame, so a color changed
                    // mid-animation is picked up immediately.
                    int colorNow = (int) colorEvaluator.evaluate(fraction, unselectedTextColor, selectedTextColor);
                    TextColorAnimator.this.textView.setTextColor(colorNow);
                }
            });
            selectAnimator.setDuration(300);
            selectAnimator.setInterpolator(new EaseInterpolator());

            deselectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The deselect run counts fraction from 1 down to 0, so the same evaluator
                    // line moves the color back toward unselected.
                    fraction = 1 - animation.getAnimatedFraction();
                    int colorNow = (int) colorEvaluator.evaluate(fraction, unselectedTextColor, selectedTextColor);
                    TextColorAnimator.this.textView.setTextColor(colorNow);
                }
            });
            deselectAnimator.setDuration(300);
            deselectAnimator.setInterpolator(new EaseInterpolator());
        }

        /**
         * Cancels the opposite direction, then starts at the matching point. Example: a select
         * stopped at fraction 0.4 makes the deselect start at 0.6 of its run, which maps back to
         * fraction 0.4, so the color does not jump.
         */
        public void animateSelection(boolean isSelected) {
            if (isSelected) {
                deselectAnimator.cancel();
                selectAnimator.setCurrentFraction(fraction);
                selectAnimator.start();
            } else {
                selectAnimator.cancel();
                deselectAnimator.setCurrentFraction(1.0f - fraction);
                deselectAnimator.start();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled control neither handles the gesture nor passes it on to its children.
        if (!isEnabled()) {
            return false;
        }

        // The previous index is saved before recomputing, so the move branch can tell that the
        // finger left a segment.
        previousTouchedIndex = touchedIndex;
        touchedIndex = findTouchedSegment(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                ensureAnimators();
                setSegmentPressed(true, touchedIndex);
                // Dragging starts only when the press lands on the selected segment; a press on
                // any other segment just shows press feedback and selects it on release.
                if (!isDragging) {
                    isDragging = selectedPosition == touchedIndex;
                    if (isDragging) {
                        //start drag
                        touchDownX = event.getX();
                        // The indicator's current center becomes the base of the elastic offset,
                        // and the indicator gets its pressed scale.
                        dragBaseX = indicatorCenterX;
                        pressScaleHelper.animatePressed(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDragging) {
                    // Once the finger has moved past the slop, the parent is asked not to take the
                    // gesture away.
                    if (Math.abs(event.getX() - touchDownX) > touchSlop) {
                        requestParentNoIntercept();
                    }
                    // During a drag, crossing into another segment selects it at once, gives
                    // haptic feedback and moves the pressed state from the old selection to the
                    // new one.
                    if (touchedIndex != selectedPosition && touchedIndex >= 0) {
                        setSelectedPosition(touchedIndex);
                        performHaptic();
                        setSegmentPressed(false, previousSelectedPosition);
                        setSegmentPressed(true, selectedPosition);
                    } else if (!selectCenterSpring.isRunning()) {
                        dragIndicator(event.getX());
                    }
                } else if (touchedIndex != previousTouchedIndex) {
                    setSegmentPressed(false, previousTouchedIndex >= 0 ? previousTouchedIndex : previousSelectedPosition);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // touchedIndex was computed while isDragging still held, so the drag edge inset
                // applied to this final hit test; endDrag snaps the indicator before a plain tap
                // selects a new segment.
                endDrag();
                isDragging = false;
                if (touchedIndex != selectedPosition && touchedIndex >= 0) {
                    setSelectedPosition(touchedIndex);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                cancelTouch();
                break;
            }
            default:
                break;
        }

        // Events still reach the children, so their own press and click handling keeps working.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Selection spring frames move the center, and updateIndicatorBounds redraws.
     */
    private void onIndicatorCenterAnimated(DynamicAnimation animation, float value, float velocity) {
        indicatorCenterX = value;
        updateIndicatorBounds();
    }

    /**
     * Width spring frames resize the indicator around its current center.
     */
    private void onIndicatorWidthAnimated(DynamicAnimation animation, float value, float velocity) {
        indicatorWidth = value;
        updateIndicatorBounds();
    }

    /**
     * Drag spring frames move the center the same way as selection frames.
     */
    private void onDragCenterAnimated(DynamicAnimation animation, float value, float velocity) {
        indicatorCenterX = value;
        updateIndicatorBounds();
    }

    private void initPaints() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setAntiAlias(true);
        // The measuring view uses the selected-segment text appearance, so measured widths match
        // the larger selected style.
        TextViewCompat.setTextAppearance(measureTextView, com.support.appcompat.R.style.couiTextButtonM);
        updateMeasurePaint();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextSegmentButtonLayout, defStyleAttr, defStyleRes);
        // Each text color falls back to a theme label color when the XML leaves it unset.
        unselectedTextColor = typedArray.getColor(R.styleable.ImageTextSegmentButtonLayout_UnSelectedTextColor,
                ColorUtils2.getAttrColor(context, com.support.appcompat.R.attr.couiColorLabelSecondary));
        selectedTextColor = typedArray.getColor(R.styleable.ImageTextSegmentButtonLayout_selectedTextColor,
                ColorUtils2.getAttrColor(context, com.support.appcompat.R.attr.couiColorLabelPrimary));
        textSize = typedArray.getDimensionPixelSize(R.styleable.ImageTextSegmentButtonLayout_segmentButtonTextSize, 0);
        textScaleEnabled = typedArray.getBoolean(R.styleable.ImageTextSegmentButtonLayout_enableTextScale, true);
        backgroundRadius = typedArray.getDimensionPixelSize(R.styleable.ImageTextSegmentButtonLayout_backgroundRadius, backgroundRadius);
        // The indicator radius falls back to the resource default, not to any earlier value.
        indicatorRadius = typedArray.getDimensionPixelSize(R.styleable.ImageTextSegmentButtonLayout_indicatorRadius, defaultRadius);
        typedArray.recycle();
        // Indicator, background and shadow colors come from resources and theme, not from the
        // styled attributes.
        indicatorColor = ColorUtils2.getColor(context, R.color.image_color_segment_button_indicator);
        backgroundColor = ColorUtils2.getAttrColorOrDefault(context, R.attr.imageTextSegmentButtonBackground, ColorUtils2.getColor(context, com.support.appcompat.R.color.coui_color_container4));
        shadowColor = ColorUtils2.getColor(context, R.color.image_segment_button_shadow_color);
    }

    private void ensureScaleHelper() {
        // The indicator press helper is created once, and again after setIndicatorResponse or a
        // child removal clears it.
        if (pressScaleHelper == null) {
            pressScaleHelper = new TouchFeedback(getContext());
            pressScaleHelper.setScaleCallback(new TouchFeedback.ScaleCallback() {
                @Override
                public void onScaleUpdate(float scale) {
                    indicatorScale = scale;
                    updateIndicatorBounds();
                }

                @Override
                public int getTargetWidth() {
                    // The helper reads the unscaled indicator size at the moment it asks, so width
                    // spring changes are reflected.
                    return (int) indicatorWidth;
                }

                @Override
                public int getTargetHeight() {
                    return (int) indicatorHeight;
                }
            });
        }
    }

    private void ensureAnimators() {
        // Each spring is built lazily with zero bounce and the current response, starting from the
        // current indicator value so that its first frame does not jump.
        if (selectCenterSpring == null) {
            final SpringForce springForce = new SpringForce();
            springForce.setBounce(0.0f);
            springForce.setResponse(indicatorResponse);
            selectCenterSpring = new DynamicState(new FloatValueHolder(indicatorCenterX));
            selectCenterSpring.setSpring(springForce);
            selectCenterSpring.addUpdateListener(this::onIndicatorCenterAnimated);
            selectCenterSpring.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                    // Any end, finished or cancelled, arms pendingTouchDown so an ongoing drag
                    // rebases on the new position.
                    pendingTouchDown = true;
                }
            });
        }

        if (indicatorWidthSpring == null) {
            final SpringForce springForce = new SpringForce();
            springForce.setBounce(0.0f);
            springForce.setResponse(indicatorResponse);
            indicatorWidthSpring = new DynamicState(new FloatValueHolder(indicatorWidth));
            indicatorWidthSpring.setSpring(springForce);
            indicatorWidthSpring.addUpdateListener(this::onIndicatorWidthAnimated);
        }

        if (dragCenterSpring == null) {
            final SpringForce springForce = new SpringForce();
            springForce.setBounce(0.0f);
            springForce.setResponse(indicatorResponse);
            dragCenterSpring = new DynamicState(new FloatValueHolder(indicatorCenterX));
            dragCenterSpring.setSpring(springForce);
            dragCenterSpring.addUpdateListener(this::onDragCenterAnimated);
        }

        // Touch handling calls pressScaleHelper directly after this, so the helper must exist once
        // this method returns.
        ensureScaleHelper();
    }

    /**
     * Hit test on x only. While dragging, both edges are inset by switchDistance. Example: with a
     * segment spanning 100..200 and switchDistance 20, only 120..180 counts, so the finger must
     * move well into a neighbour before the selection switches. GONE children never match.
     */
    private boolean isHitSegment(View child, float touchX) {
        if (child == null) {
            return false;
        }
        if (child.getVisibility() == GONE) {
            return false;
        }
        float edgeInset = isDragging ? switchDistance : 0;
        return touchX >= child.getLeft() + edgeInset && touchX <= child.getRight() - edgeInset;
    }

    private int findTouchedSegment(MotionEvent event) {
        int index = NO_POSITION;
        // The first segment containing x wins; x in a gap or outside every segment yields
        // NO_POSITION.
        for (int i = 0; i < segmentViews.size(); i++) {
            if (isHitSegment(segmentViews.get(i), event.getX())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void requestParentNoIntercept() {
        // The request is only sent when the parent is a ViewGroup.
        if (getParent() instanceof ViewGroup) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void setOnSelectedSegmentChangeListener(OnSegmentChangeListener listener) {
        // No-op.
    }

    private void cancelTouch() {
        // A cancel snaps the indicator back exactly like a release but never changes the
        // selection.
        endDrag();
        isDragging = false;
    }

    private void dragIndicator(float x) {
        // After a selection spring ends, the current finger x becomes the new origin, so the
        // offset restarts at zero from dragBaseX.
        if (pendingTouchDown) {
            touchDownX = x;
            pendingTouchDown = false;
        }
        float dx = x - touchDownX;
        // A zero offset leaves the indicator where it is.
        if (dx != 0) {
            // Example: with overDistance 30 and a 100 px drag, 100*0.12/30 = 0.4, 1 - 1/1.4 ≈
            // 0.286, so the indicator moves about 8.6 px.
            double[] calculatedValue = computeElasticDisplacement(elasticFactor, overDistance, new double[]{dx});
            ensureAnimators();
            // Each move restarts the spring from the current center toward the new target, so the
            // indicator trails the finger smoothly.
            dragCenterSpring.setStartValue(indicatorCenterX);
            dragCenterSpring.animateToFinalPosition(dragBaseX + (float) calculatedValue[0]);
        }
    }

    private void performHaptic() {
        // Feedback is given only while hapticEnabled is true.
        if (hapticEnabled) {
            performHapticFeedback(302);
        }
    }

    private void setSegmentPressed(boolean isPressed, int segmentIndex) {
        // Negative indices such as NO_POSITION and indices past the end are ignored.
        if (segmentIndex >= 0 && segmentIndex < pressHelpers.size()) {
            TouchFeedback helper = pressHelpers.get(segmentIndex);
            helper.animatePressed(isPressed);
        }
    }

    private void setTextColorAnimating(boolean isSelected, int segmentIndex) {
        if (segmentIndex >= 0 && segmentIndex < textColorAnimators.size()) {
            TextColorAnimator animator = textColorAnimators.get(segmentIndex);
            // Image segments have null entries and are skipped.
            if (animator != null) {
                animator.animateSelection(isSelected);
            }
        }
    }

    /**
     * Applies the selected or unselected style to a text segment. The text appearance is applied
     * first because it resets the size, and then the textSize override and the text scale are
     * applied again on top of it.
     */
    private void updateTextStyle(TextView textView, int index) {
        if (textView == null) {
            return;
        }
        if (index < 0 || index > segmentViews.size()) {
            return;
        }
        // The selected segment uses the button appearance and the others use the body appearance,
        // which matches what measureTextView measures for selected text.
        if (index == selectedPosition) {
            TextViewCompat.setTextAppearance(textView, com.support.appcompat.R.style.couiTextButtonM);
            if (textSize > 0) {
                textView.getPaint().setTextSize(textSize);
            }
            if (textScaleEnabled) {
                TextScaleHelper.applyTextScale(textView, 4);
            }
            textView.setTextColor(selectedTextColor);
        } else {
            TextViewCompat.setTextAppearance(textView, com.support.appcompat.R.style.couiTextBodyM);
            if (textSize > 0) {
                textView.getPaint().setTextSize(textSize);
            }
            if (textScaleEnabled) {
                TextScaleHelper.applyTextScale(textView, 4);
            }
            textView.setTextColor(unselectedTextColor);
        }
    }

    /**
     * Marks a segment selected or not; for a text segment it reapplies the appearance, size, scale
     * and final color at once. Out-of-range indices, such as NO_POSITION after the first
     * selection, are ignored.
     */
    private void setSegmentSelected(int index, boolean isSelected) {
        if (index < 0 || index >= segmentViews.size()) {
            return;
        }
        segmentViews.get(index).setSelected(isSelected);
        if (segmentViews.get(index) instanceof TextView) {
            if (isSelected) {
                TextViewCompat.setTextAppearance((TextView) segmentViews.get(index), com.support.appcompat.R.style.couiTextButtonM);
            } else {
                TextViewCompat.setTextAppearance((TextView) segmentViews.get(index), com.support.appcompat.R.style.couiTextBodyM);
            }
            if (textSize > 0) {
                ((TextView) segmentViews.get(index)).getPaint().setTextSize(textSize);
            }
            if (textScaleEnabled) {
                TextScaleHelper.applyTextScale(((TextView) segmentViews.get(index)), 4);
            }
            ((TextView) segmentViews.get(index)).setTextColor(isSelected ? selectedTextColor : unselectedTextColor);
        }
    }

    /**
     * Rebuilds indicatorRect from the center, the unscaled size and indicatorScale, and recomputes
     * the drag limit. Example: width 200 and scale 0.9 give (1 - 0.9)*200/2 = 10 px. Inner
     * segments add switchDistance to that, while the first and last segments add the start padding
     * instead.
     */
    private void updateIndicatorBounds() {
        indicatorRect.left = indicatorCenterX - (indicatorScale * indicatorWidth) / 2.0f;
        indicatorRect.right = indicatorCenterX + (indicatorScale * indicatorWidth) / 2.0f;
        indicatorRect.top = indicatorCenterY - (indicatorScale * indicatorHeight) / 2.0f;
        indicatorRect.bottom = indicatorCenterY + indicatorScale * indicatorHeight / 2.0f;
        overDistance = (int) ((1.0f - indicatorScale) * indicatorWidth / 2.0f);
        if (selectedPosition != 0 && selectedPosition != segmentViews.size() - 1) {
            overDistance += switchDistance;
        } else {
            overDistance += getPaddingStart();
        }
        invalidate();
    }

    /**
     * Snaps the indicator onto the selected segment with no animation. Every running spring is
     * cancelled first, so none of them can overwrite the new values on its next frame.
     * selectedPosition must be a valid index here.
     */
    private void updateIndicatorRect() {
        if (segmentViews.isEmpty()) {
            return;
        }
        if (selectCenterSpring != null && selectCenterSpring.isRunning()) {
            selectCenterSpring.cancel();
        }
        if (dragCenterSpring != null && dragCenterSpring.isRunning()) {
            dragCenterSpring.cancel();
        }
        if (indicatorWidthSpring != null && indicatorWidthSpring.isRunning()) {
            indicatorWidthSpring.cancel();
        }
        indicatorRect.right = segmentViews.get(selectedPosition).getRight();
        indicatorRect.left = segmentViews.get(selectedPosition).getLeft();
        indicatorRect.top = getPaddingTop();
        // The indicator fills the padded height of the view, and its center and size are taken
        // from this rectangle.
        indicatorRect.bottom = getHeight() - getPaddingBottom();
        indicatorHeight = indicatorRect.height();
        indicatorCenterY = indicatorRect.centerY();
        indicatorCenterX = indicatorRect.centerX();
        indicatorWidth = indicatorRect.width();
    }

    /**
     * Snaps the indicator back to a segment center with the drag spring; callers must have run
     * ensureAnimators, as endDrag does.
     */
    private void moveToSegmentCenter(int segmentPosition) {
        View segmentView = getSegmentView(segmentPosition);
        if (segmentView == null) {
            LogUtils2.logWarn(TAG, segmentPosition + " out of range of segment button layout");
            return;
        }
        float targetCenterX = (segmentView.getLeft() + segmentView.getRight()) / 2.0f;
        dragCenterSpring.setStartValue(indicatorCenterX);
        dragCenterSpring.animateToFinalPosition(targetCenterX);
    }

    /**
     * Cancels any drag spring, then springs both center and width toward the target segment.
     * dragBaseX moves to the target, so a drag that continues is offset from the new segment.
     */
    private void animateToSegment(int segmentPosition) {
        if (dragCenterSpring != null && dragCenterSpring.isRunning()) {
            dragCenterSpring.cancel();
        }
        View segmentView = getSegmentView(segmentPosition);
        if (segmentView == null) {
            // An invalid position is logged and leaves the indicator unchanged.
            LogUtils2.logWarn(TAG, segmentPosition + "out of range of segment button layout");
            return;
        }
        float left = segmentView.getLeft();
        float right = segmentView.getRight();
        float targetCenterX = (left + right) / 2.0f;
        ensureAnimators();
        selectCenterSpring.setStartValue(indicatorCenterX);
        selectCenterSpring.animateToFinalPosition(targetCenterX);
        dragBaseX = targetCenterX;
        indicatorWidthSpring.setStartValue(indicatorWidth);
        indicatorWidthSpring.animateToFinalPosition(right - left);
    }

    private void endDrag() {
        ensureAnimators();
        // Releases the press on the last touched segment, or on the selected one when the finger
        // was off every segment.
        setSegmentPressed(false, previousTouchedIndex >= 0 ? previousTouchedIndex : selectedPosition);
        // Only a drag has a scaled indicator and an offset center to undo.
        if (isDragging) {
            pressScaleHelper.animatePressed(false);
            moveToSegmentCenter(selectedPosition);
        }
    }

    public View getSegmentView(int segmentPosition) {
        // Returns null for any out-of-range position instead of throwing.
        return segmentPosition < 0 || segmentPosition >= getSegmentCount()
                ? null : segmentViews.get(segmentPosition);
    }

    public int indexOfSegment(View segment) {
        // Returns NO_POSITION for a view that is not a segment.
        return segmentViews.indexOf(segment);
    }

    public int getSegmentCount() {
        return segmentViews.size();
    }

    public int getSelectedSegmentPosition() {
        return selectedPosition;
    }

    public void setSegmentButtonDrawDelegate(SegmentButtonDrawDelegate delegate) {
        // No-op.
    }

    public void applyTextSize(int unit, float size) {
        // Converts the size to pixels. Example: 16 sp with a scaled density of 2.0 gives 32 px.
        // When the measuring paint already has that size, nothing changes.
        float pxSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        if (pxSize == textPaint.getTextSize()) {
            return;
        }
        textSize = pxSize;
        for (int i = 0; i < segmentViews.size(); i++) {
            if (segmentViews.get(i) instanceof TextView) {
                ((TextView) (segmentViews.get(i))).setTextSize(unit, size);
                if (textScaleEnabled) {
                    TextScaleHelper.applyTextScale(((TextView) (segmentViews.get(i))), 4);
                }
            }
        }
        // The measuring paint is updated so the next onMeasure uses the new width, and needsLayout
        // makes the next onLayout snap the indicator to the resized segment.
        updateMeasurePaint();
        needsLayout = true;
    }

    public void setSegmentTextSize(float textSize) {
        // Interprets the value as scaled pixels.
        applyTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setSegmentUnselectedTextColor(@ColorInt int unselectedTextColor) {
        // Only unselected text segments are repainted now; the selected one takes the new color
        // when it is next deselected or animated.
        this.unselectedTextColor = unselectedTextColor;
        for (int i = 0; i < segmentViews.size(); i++) {
            if (i != selectedPosition && (segmentViews.get(i) instanceof TextView)) {
                ((TextView) (segmentViews.get(i))).setTextColor(this.unselectedTextColor);
            }
        }
    }

    public void setSegmentSelectedTextColor(@ColorInt int selectedTextColor) {
        // With no segments there is no selected child to recolor, so the call is logged and the
        // color is not stored.
        if (segmentViews.isEmpty()) {
            LogUtils2.logError(TAG, "Cannot set text color: ImageTextSegmentButtonLayout has no children.");
            return;
        }
        this.selectedTextColor = selectedTextColor;
        if ((segmentViews.get(selectedPosition)) instanceof TextView) {
            ((TextView) (segmentViews.get(selectedPosition))).setTextColor(this.selectedTextColor);
        }
    }

    public void setSelectedPosition(int segmentPosition) {
        // Out-of-range positions, including NO_POSITION, and the current selection are ignored, so
        // no listener call or animation happens for them.
        if (segmentPosition < 0 || segmentPosition >= segmentViews.size() || segmentPosition == selectedPosition) {
            return;
        }
        previousSelectedPosition = selectedPosition;
        selectedPosition = segmentPosition;
        // Both segments get their final static style first; the color animators then fade from the
        // current colors.
        setSegmentSelected(selectedPosition, true);
        setSegmentSelected(previousSelectedPosition, false);
        // When both colors are equal there is nothing to fade, so the animators are not started.
        if (selectedTextColor != unselectedTextColor) {
            setTextColorAnimating(true, selectedPosition);
            setTextColorAnimating(false, previousSelectedPosition);
        }
        if (selectStartListener != null) {
            // The listener runs before the indicator animation starts, with the old and new
            // positions.
            selectStartListener.onSegmentChanged(previousSelectedPosition, selectedPosition);
        }
        animateToSegment(selectedPosition);
    }

    public void setSegmentButtons(String[] texts) {
        // Arrays.equals compares element by element, so an equal array returns early; otherwise
        // removeAllViews clears every segment through onViewRemoved before new ones are added.
        if (!Arrays.equals(segmentTexts, texts)) {
            segmentTexts = texts;
            removeAllViews();
        } else {
            return;
        }
        for (int i = 0; i < segmentTexts.length; i++) {
            TextView textView = new TextView(this.getContext());
            textView.setText(texts[i]);
            // This goes through the overridden addView, which turns each TextView into a segment.
            addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setIndicatorResponse(float response) {
        // Existing springs and the press helper are dropped, and ensureAnimators rebuilds them
        // with the new response on next use.
        indicatorResponse = response;
        dragCenterSpring = null;
        selectCenterSpring = null;
        pressScaleHelper = null;
        indicatorWidthSpring = null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling mid-gesture snaps the indicator back and ends any drag, because later touch
        // events will be refused.
        if (isEnabled() != enabled && !enabled) {
            cancelTouch();
        }
        super.setEnabled(enabled);
    }

    public void setResponsiveWidthEnabled(boolean enabled) {
        responsiveWidthEnabled = enabled;
        // The new setting applies in the next onMeasure, where it decides whether the grid width
        // caps an exact width.
        requestLayout();
    }

    public void setTextScaleEnabled(boolean enable) {
        textScaleEnabled = enable;
        requestLayout();
    }

    public void selectSegmentView(View view) {
        // A view that is not a segment gives NO_POSITION, which setSelectedPosition ignores.
        setSelectedPosition(indexOfSegment(view));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Center and Enter select the focused segment on key release, but only when that segment
        // is a TextView.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (getFocusedChild() instanceof TextView) {
                    int newPosition = indexOfSegment(((TextView) getFocusedChild()));
                    if (newPosition != selectedPosition) {
                        setSelectedPosition(newPosition);
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The indicator is snapped to the resized segments in the next onLayout.
        needsLayout = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order is background, indicator shadow, then indicator fill; the framework draws
        // the children after onDraw, so segment content sits above the indicator.
        final int save = canvas.save();
        // Translating by the scroll offset keeps the background and indicator fixed while content
        // scrolls.
        canvas.translate(getScrollX(), getScrollY());
        backgroundPaint.setColor(backgroundColor);
        drawBackground(canvas, backgroundPaint);

        // The shadow pass fills with a transparent color, so only the shadow layer is visible.
        indicatorPaint.setShadowLayer(shadowRadius, 0, shadowOffset, shadowColor);
        indicatorPaint.setColor(Color.TRANSPARENT);
        drawIndicator(canvas, true, indicatorPaint);

        // The fill pass has the shadow layer cleared, so the shadow is not painted a second time.
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.clearShadowLayer();
        drawIndicator(canvas, false, indicatorPaint);

        canvas.restoreToCount(save);
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas, Paint paint) {
        drawClippedRoundRect(canvas, viewRect, paint, backgroundRadius);
    }

    private void drawIndicator(Canvas canvas, Boolean hasShadow, Paint paint) {
        // For the shadow pass, the indicator shape is clipped out, so only the shadow outside the
        // indicator is drawn.
        if (hasShadow) {
            int save = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            float indicatorCornerRadius = indicatorRadius;
            Path indicatorPath = new Path();
            indicatorPath.reset();
            indicatorPath.addRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, Path.Direction.CCW);
            canvas.clipPath(indicatorPath, Region.Op.DIFFERENCE);
            canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, paint);
            canvas.restoreToCount(save);
        } else {
            canvas.save();
            drawClippedRoundRect(canvas, indicatorRect, paint, indicatorRadius);
            canvas.restore();
        }
    }

    /**
     * Clip modes 0 and 1 draw a plain rectangle clipped by the path from OutlineClipper; any other
     * mode draws the rounded rectangle directly.
     */
    private void drawClippedRoundRect(Canvas canvas, RectF rect, Paint paint, float radius) {
        int clipMode = outlineClipper.getClipMode();
        if (clipMode != 0 && clipMode != 1) {
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            clipPath.reset();
            outlineClipper.clipRoundRect(rect, radius);
            canvas.clipPath(clipPath);
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // The background rectangle tracks the current view size on every layout.
        clipBounds.right = getWidth();
        clipBounds.bottom = getHeight();
        viewRect.set(clipBounds);
        // The indicator is snapped only after events that changed segment geometry; other layouts
        // leave the animated state alone.
        if (needsLayout) {
            updateIndicatorRect();
            needsLayout = false;
        }
    }

    /**
     * Each segment first gets its measured width. With an EXACTLY spec, the width is capped
     * at the responsive grid width when that is enabled and then shared out through
     * distributeWidths. Otherwise it is shared out only when the spec is bounded and the natural
     * width exceeds the spec size, and if not, the layout wraps its content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Widths are rebuilt from scratch, in child order, on every measure.
        segmentWidths.clear();
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // The text width comes from measureSegmentWidth and is written into LayoutParams,
                // so the later super.onMeasure uses it.
                params.width = measureSegmentWidth((TextView) child);
                segmentWidths.add(params.width);
                totalWidth += params.width;
            } else if (child instanceof ImageView) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Image segments are measured without constraints to get their natural width.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                params.width = child.getMeasuredWidth();
                segmentWidths.add(params.width);
                totalWidth += params.width;
            }
        }

        // Natural total including padding; it is the result when the content fits or when the
        // width is unspecified.
        int calculatedSegmentWidth = totalWidth + getPaddingStart() + getPaddingEnd();
        if (widthMode == MeasureSpec.EXACTLY) {
            if (responsiveWidthEnabled) {
                // Example: an exact width of 1000 px with a grid width of 800 px becomes 800 px
                // before padding is removed and the space is shared out.
                widthSize = Math.min(getResponsiveWidth(), widthSize);
            }
            distributeWidths(widthSize - getPaddingStart() - getPaddingEnd());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.width = segmentWidths.get(i);
                }
            }
        } else if (widthMode != MeasureSpec.UNSPECIFIED && calculatedSegmentWidth > widthSize) {
            distributeWidths(widthSize - getPaddingStart() - getPaddingEnd());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.width = segmentWidths.get(i);
                }
            }
        } else {
            widthSize = calculatedSegmentWidth;
        }
        // The children are measured with the widths set above, then the measured width is
        // overridden and the height is taken from the spec size whatever its mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthSize, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Whatever index and params were passed in, the child is appended with wrap-content width
        // and match-parent height; setup uses the index it will receive.
        if (child instanceof TextView) {
            TextView textView = (TextView) child;
            setupTextSegment(textView, segmentViews.size(), textView.getText().toString());
            segmentViews.add(textView);
            super.addView(textView, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            needsLayout = true;
        } else if (child instanceof ImageView) {
            ImageView imageView = (ImageView) child;
            setupImageSegment(imageView, segmentViews.size());
            segmentViews.add(imageView);
            super.addView(imageView, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            needsLayout = true;
        } else {
            // Views of any other type are logged and never added.
            LogUtils2.logError(TAG, "Child views must be of type TextView or ImageView.");
        }
    }

    @Override
    public void onViewRemoved(View child) {
        if (!(child instanceof TextView) && !(child instanceof ImageView)) {
            LogUtils2.logError(TAG, "Child views must be of type TextView or ImageView.");
            return;
        }
        // Selection returns to the first segment on any segment removal, whether or not the
        // removed one was selected.
        selectedPosition = 0;
        previousSelectedPosition = NO_POSITION;
        int index = indexOfSegment(child);
        if (index == NO_POSITION) {
            LogUtils2.logError(TAG, "Child view is not a direct child of this ViewGroup: " + child + "\nParent: " + this + "\nMake sure the view was properly added with addView()");
            return;
        }
        // The three aligned lists drop the same index together, so they stay aligned.
        segmentViews.remove(index);
        pressHelpers.remove(index);
        textColorAnimators.remove(index);
        // Running springs jump to their end and are discarded; ensureAnimators rebuilds them from
        // current values.
        endSpringAnimation(selectCenterSpring);
        endSpringAnimation(indicatorWidthSpring);
        endSpringAnimation(dragCenterSpring);
        selectCenterSpring = null;
        indicatorWidthSpring = null;
        dragCenterSpring = null;
        pressScaleHelper = null;
    }

    private void setupTextSegment(TextView textView, int index, String label) {
        textView.setGravity(Gravity.CENTER);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setIncludeFontPadding(false);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        ViewCompat.setPaddingRelative(textView, horizontalPadding, 0, horizontalPadding, 0);
        textView.setClickable(true);
        textView.setFocusable(true);
        textView.setMinWidth(minSegmentWidth);
        // Marks the segment as selected when it is added at the current selected index.
        if (index == selectedPosition) {
            textView.setSelected(true);
        }
        ViewCompat.setAccessibilityDelegate(textView, new AccessibilityDelegateCompat() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(android.widget.Button.class.getName());
                // Reports the segment as row 0, column index of a single-row collection, with its
                // selection state.
                info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(0, 1, index, 1,
                        false, textView.isSelected()));

                // The selected segment is not offered a click action; unselected segments get a
                // spoken unselected state.
                if (textView.isSelected()) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                } else {
                    info.setStateDescription(getContext().getResources().getString(com.support.appcompat.R.string.coui_accessibility_unselected));
                }
            }

            @Override
            public boolean performAccessibilityAction(@NonNull View host, int action, @Nullable Bundle args) {
                // An accessibility click selects the segment just like a tap.
                if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId()) {
                    selectSegmentView(textView);
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        setupSegmentBackground(textView);
        TouchFeedback scaleHelper = new TouchFeedback(textView);
        pressHelpers.add(scaleHelper);
        textColorAnimators.add(new TextColorAnimator(textView));
        textView.setText(label);
        updateTextStyle(textView, index);
    }

    private void setupImageSegment(ImageView imageView, int index) {
        imageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Image segments get vertical padding as well, unlike text segments.
        ViewCompat.setPaddingRelative(imageView, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        if (index == selectedPosition) {
            imageView.setSelected(true);
        }
        ViewCompat.setAccessibilityDelegate(imageView, new AccessibilityDelegateCompat() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(android.widget.Button.class.getName());
                info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(0, 1, index, 1,
                        false, imageView.isSelected()));
                if (imageView.isSelected()) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                } else {
                    info.setStateDescription(getContext().getResources().getString(com.support.appcompat.R.string.coui_accessibility_unselected));
                }
            }

            @Override
            public boolean performAccessibilityAction(@NonNull View host, int action, @Nullable Bundle args) {
                if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId()) {
                    selectSegmentView(imageView);
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        setupSegmentBackground(imageView);
        TouchFeedback scaleHelper = new TouchFeedback(imageView);
        pressHelpers.add(scaleHelper);
        // The null entry keeps textColorAnimators aligned with segmentViews.
        textColorAnimators.add(null);
    }

    private void setupSegmentBackground(View segmentView) {
        Drawable originalBackground = segmentView.getBackground();
        // Only text segments get the layered background: the original background (or a transparent
        // one) at the bottom, then press feedback, then the focus highlight.
        if (segmentView instanceof TextView) {
            HighlightDrawable highlightDrawable =
                    new HighlightDrawable(getContext());
            highlightDrawable.setHighlightType(1);
            // The platform's default focus highlight is turned off because the highlight layer
            // takes its place.
            segmentView.setDefaultFocusHighlightEnabled(false);
            highlightDrawable.setCallback(segmentView);
            FeedbackDrawable feedbackDrawable = new FeedbackDrawable(getContext(), 0);
            Drawable[] layers = new Drawable[3];
            layers[0] = originalBackground != null ? originalBackground : new ColorDrawable(0);
            layers[1] = feedbackDrawable;
            layers[2] = highlightDrawable;
            segmentView.setBackground(new CompositeDrawable(layers));
        }
    }

    private int measureSegmentWidth(TextView textView) {
        // Measures with the shared measuring paint when it exists. Example: text 60 px wide with
        // 16 px padding gives 60 + 32 = 92, then the minimum width is applied.
        TextPaint paint = textPaint == null ? textView.getPaint() : textPaint;
        float paintTextWidth = paint.measureText(textView.getText().toString());
        int horizontalWidth = horizontalPadding * 2;
        float textWidth = paintTextWidth + horizontalWidth;
        int segmentWidth = (int) textWidth;
        return Math.max(segmentWidth, minSegmentWidth);
    }

    // Fractional segment position of the indicator center between the two neighbouring segment centers.
    private float getPositionChangeProgress() {
        int previousIndex = NO_POSITION;
        int nextIndex = NO_POSITION;
        // Finds the last segment whose center lies left of the indicator center and the first one
        // at or right of it.
        for (int i = 0; i < segmentViews.size(); i++) {
            View segmentView = segmentViews.get(i);
            if ((segmentView.getLeft() + segmentView.getRight()) / 2.0f < indicatorCenterX) {
                previousIndex = i;
            } else {
                nextIndex = i;
                break;
            }
        }
        // Example: neighbour centers at 50 and 150 with the indicator at 100 give 0.5 +
        // previousIndex; an indicator left of the first center or right of the last one returns 0.
        if (previousIndex != NO_POSITION && nextIndex != NO_POSITION) {
            View previousView = segmentViews.get(previousIndex);
            View nextView = segmentViews.get(nextIndex);
            float previousCenterX = (previousView.getLeft() + previousView.getRight()) / 2.0f;
            float nextCenterX = (nextView.getLeft() + nextView.getRight()) / 2.0f;
            return (indicatorCenterX - previousCenterX) / (nextCenterX - previousCenterX) + previousIndex;
        }
        return 0.0f;
    }

    private int getResponsiveWidth() {
        // Uses the screen size, not the view size, to pick the grid column count.
        int width = ScreenUtils.getScreenWidth(getContext());
        int height = ScreenUtils.getScreenHeight(getContext());
        responsiveUiModel.rebuild(width, height).chooseMargin(MarginType.MARGIN_SMALL);
        // Large screens use 8 grid columns, medium screens 6 and others 4.
        if (COUIResponsiveUtils.isLargeScreen(getContext(), width, height)) {
            return responsiveUiModel.calculateGridWidth(8);
        } else if (COUIResponsiveUtils.isMediumScreen(getContext(), width, height)) {
            return responsiveUiModel.calculateGridWidth(6);
        } else {
            return responsiveUiModel.calculateGridWidth(4);
        }
    }

    /**
     * Shares totalAdjustableWidth among the segments. Narrow segments keep their natural widths,
     * and the segments that do not fit share what is left equally.
     */
    private void distributeWidths(float totalAdjustableWidth) {
        int numberOfSegments = segmentViews.size();
        if (numberOfSegments == 0) {
            return;
        }

        // Create a list to sort segments by their measured width
        ArrayList<SegmentWidth> sortedSegments = new ArrayList<>();
        for (int i = 0; i < numberOfSegments; i++) {
            if (segmentViews.get(i) instanceof TextView) {
                // Text widths are re-measured here, while image widths come from the measure pass
                // in onMeasure.
                sortedSegments.add(new SegmentWidth(i, measureSegmentWidth(((TextView)segmentViews.get(i)))));
            } else if (segmentViews.get(i) instanceof ImageView) {
                // Image segments use the width measured for them in onMeasure.
                sortedSegments.add(new SegmentWidth(i, segmentViews.get(i).getMeasuredWidth()));
            }
        }
        // Segments are sorted ascending by width, so the narrowest ones are checked against the
        // average first.
        Collections.sort(sortedSegments, new Comparator< SegmentWidth >() {
            @Override
            public int compare(SegmentWidth o1, SegmentWidth o2) {
                return Integer.compare(o1.width, o2.width);
            }
        });

        float remainingWidth = totalAdjustableWidth;
        float averageWidth = remainingWidth / numberOfSegments;
        float[] finalWidths = new float[numberOfSegments];
        float currentAverageWidth = averageWidth;
        int computedIndex = -1;

        int i = 0;
        // Example: total 300 with widths 50, 80 and 200. The average is 100, so 50 and 80 are kept
        // and 170 remains. 200 is not below 170/1 = 170 after recomputing, so it gets 170, giving
        // 50, 80 and 170.
        while (i < numberOfSegments) {
            int segmentWidth = sortedSegments.get(i).width;
            // A segment narrower than the current average keeps its natural width, and that width
            // is removed from the pool.
            if (segmentWidth < currentAverageWidth) {
                finalWidths[sortedSegments.get(i).index] = segmentWidth;
                remainingWidth -= segmentWidth;
                i++;
            } else if (computedIndex != i) {
                // Recompute the average over the remaining segments and check this segment again
                currentAverageWidth = remainingWidth / (numberOfSegments - i);
                computedIndex = i;
            } else {
                // The second failure at the same index means even the recomputed average is too
                // small, so this segment and all wider ones get that average.
                for (int j = i; j < numberOfSegments; j++) {
                    finalWidths[sortedSegments.get(j).index] = currentAverageWidth;
                }
                remainingWidth = 0;
                break;
            }
        }
        // computedIndex stays -1 only when every natural width fit under the first average; then
        // all segments get that same average, e.g. 300 over widths 50, 60 and 70 gives 100 each.
        if (computedIndex == -1) {
            segmentWidths.clear();
            for (int k = 0; k < numberOfSegments; k++) {
                segmentWidths.add(Math.round(averageWidth));
            }
        } else {
            // Leftover width happens when later segments fit under a recomputed average. Example:
            // 300 over 50, 110 and 120 leaves 20, which adds 10 to each of the two narrowest,
            // giving 60, 120 and 120.
            if (remainingWidth > 0) {
                for (int k = 0; k < numberOfSegments - 1; k++) {
                    finalWidths[sortedSegments.get(k).index] += remainingWidth / (numberOfSegments - 1);
                }
            }
            segmentWidths.clear();
            for (int k = 0; k < numberOfSegments; k++) {
                segmentWidths.add(Math.round(finalWidths[k]));
            }
        }
    }

    private void updateMeasurePaint() {
        // Applies the same size override and text scale as the segments, so measured widths match
        // what is drawn.
        if (textSize > 0) {
            measureTextView.getPaint().setTextSize(textSize);
        }
        if (textScaleEnabled) {
            TextScaleHelper.applyTextScale(measureTextView, 4);
        }
        textPaint = measureTextView.getPaint();
    }

    private void endSpringAnimation(DynamicState animation) {
        // Jumps a running spring to its final value so the view ends in its target state before
        // the spring is dropped.
        if (animation != null && animation.isRunning()) {
            animation.skipToEnd();
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reports one row with a column per segment and no collection-level selection mode; each
        // segment reports its own selected state.
        AccessibilityNodeInfoCompat.wrap(info).setCollectionInfo(
                AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(1, getSegmentCount(), false,
                        AccessibilityNodeInfoCompat.CollectionInfoCompat.SELECTION_MODE_NONE));
    }

    /**
     * Listener for segment selection start and segment changes.
     */
    public interface OnSelectStartListener {
        /**
         * Called on segment selected successful, which is actually the time when animation started.
         *
         * @param oldSegmentPos The position of old selected segment.
         * @param newSegmentPos The position of new selected segment.
         */
        void onSegmentChanged(int oldSegmentPos, int newSegmentPos);
    }

    public void setOnSelectStartListener(OnSelectStartListener selectStartListener) {
        // The listener is called from setSelectedPosition before the indicator animation starts.
        this.selectStartListener = selectStartListener;
    }

    public interface OnSegmentChangeListener {
    }

    public interface SegmentButtonDrawDelegate {
    }

    /**
     * Pairs a segment index with its natural width, so sorting by width still maps each result
     * back to the right segment.
     */
    private static class SegmentWidth {
        int index;
        int width;

        SegmentWidth(int index, int width) {
            this.index = index;
            this.width = width;
        }
    }

    private OutlineClipper outlineClipper;

    /**
     * Holds the clip mode read once at construction; clipRoundRect writes into the layout's shared
     * clipPath.
     */
    private final class OutlineClipper {
        private final int outlineMode;

        OutlineClipper() {
            outlineMode = ClipModeProvider.getClipMode();
        }

        int getClipMode() {
            return outlineMode;
        }

        void clipRoundRect(RectF rect, float radius) {
            // Adds the rounded rectangle to the shared path that drawClippedRoundRect then clips
            // the canvas with.
            ClipRoundRectHelper.addRoundRect(clipPath, rect, radius);
        }
    }
}
