/*
 * Extends Glide's RequestOptions so that every setter returns ImageCacheRequestOptions, which lets
 * option chains keep the app type. ImageCacheRequestManager converts plain options into this type
 * before storing them. Each method forwards to the superclass method of the same name and casts
 * the result, adding no behaviour. The casts hold only while the superclass returns this object or
 * a copy of it. Because the class is final, these overrides cannot be overridden again.
 */
package com.oplus.aipaint.base.repository.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import z.g;

public final class ImageCacheRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Like every short-named method in this class, this only forwards to the superclass and
     * narrows the return type.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions R() {
        return (ImageCacheRequestOptions) super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions S() {
        return (ImageCacheRequestOptions) super.S();
    }

    /**
     * Width and height are passed on unchanged, with no check here.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions override(final int width, final int height) {
        return (ImageCacheRequestOptions) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions W(@DrawableRes final int resourceId) {
        return (ImageCacheRequestOptions) super.W(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions priority(@NonNull final Priority priority) {
        return (ImageCacheRequestOptions) super.priority(priority);
    }

    /**
     * Y ties the value to the option's type argument, so mismatched pairs do not compile.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> ImageCacheRequestOptions set(@NonNull final z.c_2<Y> option,
            @NonNull final Y value) {
        return (ImageCacheRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions d0(@NonNull final z.b_2 key) {
        return (ImageCacheRequestOptions) super.d0(key);
    }

    /**
     * The FloatRange bound is a lint hint, and this override does not enforce it.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions sizeMultiplier(
            @FloatRange(from = 0.0, to = 1.0) final float sizeMultiplier) {
        return (ImageCacheRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions f0(final boolean enabled) {
        return (ImageCacheRequestOptions) super.f0(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions theme(@Nullable final Resources.Theme theme) {
        return (ImageCacheRequestOptions) super.theme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions k0(@NonNull final g<Bitmap> transformation) {
        return (ImageCacheRequestOptions) super.k0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions m0(final boolean enabled) {
        return (ImageCacheRequestOptions) super.m0(enabled);
    }

    /**
     * Merges another options object into this one through the superclass. ImageCacheRequestManager
     * makes this call to copy plain options into a new instance.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions apply(@NonNull final BaseRequestOptions<?> options) {
        return (ImageCacheRequestOptions) super.apply(options);
    }

    @Override
    @NonNull
    public ImageCacheRequestOptions c() {
        return (ImageCacheRequestOptions) super.c();
    }

    /**
     * The cast holds as long as the superclass copy comes from Object.clone. That keeps the
     * runtime class, so a clone is still an ImageCacheRequestOptions.
     */
    @Override
    @CheckResult
    public ImageCacheRequestOptions clone() {
        return (ImageCacheRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions decode(@NonNull final Class<?> resourceClass) {
        return (ImageCacheRequestOptions) super.decode(resourceClass);
    }

    /**
     * The strategy goes straight to the superclass, with no default substituted.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions diskCacheStrategy(@NonNull final DiskCacheStrategy strategy) {
        return (ImageCacheRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions g() {
        return (ImageCacheRequestOptions) super.g();
    }

    /**
     * The downsample strategy is forwarded as given.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions downsample(@NonNull final DownsampleStrategy strategy) {
        return (ImageCacheRequestOptions) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions i(@DrawableRes final int resourceId) {
        return (ImageCacheRequestOptions) super.i(resourceId);
    }

    @Override
    @NonNull
    public ImageCacheRequestOptions P() {
        return (ImageCacheRequestOptions) super.P();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestOptions Q() {
        return (ImageCacheRequestOptions) super.Q();
    }
}
