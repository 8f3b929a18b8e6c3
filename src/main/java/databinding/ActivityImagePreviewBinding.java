/*
 * Holds direct references to the views of the activity_image_preview layout, so callers skip
 * repeated id lookups. Both inflate overloads inflate the layout, optionally add it to a parent,
 * and pass its root to bind. The private constructor then resolves each listed child view by id
 * once, into final fields. The root must be a FrameLayout, and it doubles as rootLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.garberex.appcompat.chip.COUIChip;
import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.oplus.aipaint.base.R;
import com.oplus.aipaint.base.view.ScaleImageView;

/**
 * View binding of layout activity_image_preview.
 */
public final class ActivityImagePreviewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout rootLayout;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final Guideline guideline;
    @NonNull
    public final FrameLayout originContainer;
    @NonNull
    public final ScaleImageView originIv;
    /** Present only in layout variants that place the origin beside the pager. */
    @Nullable
    public final View originPanel;
    @NonNull
    public final FrameLayout viewPagerContainer;
    @NonNull
    public final COUIViewPager2 viewPager;
    @NonNull
    public final FrameLayout controlsLayer;
    @NonNull
    public final View bottomBar;
    @NonNull
    public final ImageView backBtn;
    @NonNull
    public final COUIChip compareBtn;
    @NonNull
    public final COUIPageIndicator indicator;

    private ActivityImagePreviewBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // The layout's top view is itself the root_layout view, so rootLayout and rootView are the
        // same object.
        this.rootLayout = rootView;
        this.contentLayout = rootView.findViewById(R.id.content_layout);
        this.guideline = rootView.findViewById(R.id.guideline);
        this.originContainer = rootView.findViewById(R.id.origin_container);
        this.originIv = rootView.findViewById(R.id.origin_iv);
        // findViewById returns null when no view has this id, and that null is what originPanel
        // holds in layouts without the panel.
        this.originPanel = rootView.findViewById(R.id.origin_panel);
        this.viewPagerContainer = rootView.findViewById(R.id.viewPager_container);
        this.viewPager = rootView.findViewById(R.id.viewPager);
        this.controlsLayer = rootView.findViewById(R.id.controls_layer);
        this.bottomBar = rootView.findViewById(R.id.bottom_bar);
        this.backBtn = rootView.findViewById(R.id.back_btn);
        this.compareBtn = rootView.findViewById(R.id.compareBtn);
        this.indicator = rootView.findViewById(R.id.indicator);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes from the XML have nothing to be resolved
        // against, and the view is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // The layout is inflated unattached and added afterwards, so the method gets back the
        // layout's own root rather than the parent that an attached inflate returns. A given
        // parent still supplies matching layout params.
        View root = inflater.inflate(R.layout.activity_image_preview, parent, false);
        // A null parent means nothing is attached, even when attachToParent is true.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
        // A root that is not a FrameLayout fails here with ClassCastException.
        return new ActivityImagePreviewBinding((FrameLayout) rootView);
    }
}
