/*
 * Binds the views of the blur_bg_button merge layout. A merge layout has no root of its own, so
 * inflate adds its views straight into the given parent and then binds against that parent. As a
 * result, getRoot returns the parent, and the constructor's id lookups search the whole parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.oplus.aipaint.base.R;

/**
 * View binding of layout blur_bg_button, a merge layout: its views are added to the given parent.
 */
public final class BlurBgButtonBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View blurView;
    @NonNull
    public final View compareBg;
    @NonNull
    public final ImageView compareIcon;
    @NonNull
    public final LottieAnimationView loadingAnim;

    private BlurBgButtonBinding(@NonNull View rootView) {
        this.rootView = rootView;
        this.blurView = rootView.findViewById(R.id.blurView);
        this.compareBg = rootView.findViewById(R.id.compareBg);
        this.compareIcon = rootView.findViewById(R.id.compareIcon);
        this.loadingAnim = rootView.findViewById(R.id.loadingAnim);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static BlurBgButtonBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A merge layout needs a parent to attach to. The returned view would be that same parent,
        // so the result is not kept.
        inflater.inflate(R.layout.blur_bg_button, parent);
        return bind(parent);
    }

    @NonNull
    public static BlurBgButtonBinding bind(@NonNull View rootView) {
        return new BlurBgButtonBinding(rootView);
    }
}
