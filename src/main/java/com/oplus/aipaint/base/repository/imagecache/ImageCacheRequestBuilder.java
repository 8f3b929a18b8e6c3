/*
 * Extends Glide's RequestBuilder so that every chained call returns ImageCacheRequestBuilder
 * instead of the base type. This keeps a chain on the app's builder type from start to end. Each
 * method only delegates to the superclass method of the same name and casts its result, adding no
 * behaviour. The casts hold only while the superclass returns this builder or a copy of it; any
 * other returned type would throw ClassCastException here.
 */
package com.oplus.aipaint.base.repository.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class ImageCacheRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements
        Cloneable {
    /**
     * The constructor is package-private, so builders are made inside this package, as
     * ImageCacheRequestManager.as does, and then handed to callers.
     */
    ImageCacheRequestBuilder(@NonNull final Glide glide, @NonNull final RequestManager requestManager,
            @NonNull final Class<TranscodeType> transcodeClass, @NonNull final Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> n0(@Nullable final RequestListener<TranscodeType> listener) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.n0(listener);
    }

    /**
     * Accepts any BaseRequestOptions, including ImageCacheRequestOptions, and returns this builder
     * type so later calls stay on it.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> apply(@NonNull final BaseRequestOptions<?> requestOptions) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * The cast holds as long as the copy is made by Object.clone, which keeps the runtime class of
     * the original.
     */
    @Override
    @CheckResult
    public ImageCacheRequestBuilder<TranscodeType> clone() {
        return (ImageCacheRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> decode(@NonNull final Class<?> resourceClass) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * The strategy is passed straight to the superclass, with no default substituted here.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull final DiskCacheStrategy strategy) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> g() {
        return (ImageCacheRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> downsample(@NonNull final DownsampleStrategy strategy) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> i(@DrawableRes final int resourceId) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.i(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> B0(@Nullable final RequestListener<TranscodeType> listener) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.B0(listener);
    }

    /**
     * The three load overloads are all re-declared. Whichever one the argument's static type
     * selects (Uri, String or any other Object), the call still returns this builder type.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> load(@Nullable final Uri uri) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> load(@Nullable final Object o) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.load(o);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> load(@Nullable final String string) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> P() {
        return (ImageCacheRequestBuilder<TranscodeType>) super.P();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> Q() {
        return (ImageCacheRequestBuilder<TranscodeType>) super.Q();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> R() {
        return (ImageCacheRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> S() {
        return (ImageCacheRequestBuilder<TranscodeType>) super.S();
    }

    /**
     * Width and height are forwarded unchanged, and no range check is made here.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> override(final int width, final int height) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> W(@DrawableRes final int resourceId) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.W(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> priority(@NonNull final Priority priority) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Y ties the value's type to the option's type argument, so a mismatched pair fails to compile
     * rather than failing at run time.
     */
    @Override
    @CheckResult
    @NonNull
    public <Y> ImageCacheRequestBuilder<TranscodeType> set(@NonNull final z.c_2<Y> option,
            @NonNull final Y value) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> d0(@NonNull final z.b_2 key) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.d0(key);
    }

    /**
     * The 0.0 to 1.0 FloatRange only lets lint flag constants outside it. This override passes any
     * float through.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> sizeMultiplier(
            @FloatRange(from = 0.0, to = 1.0) final float sizeMultiplier) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> f0(final boolean enabled) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.f0(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> theme(@Nullable final Resources.Theme theme) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.theme(theme);
    }

    /**
     * The IntRange annotation only lets lint flag negative constants. Any int is forwarded
     * unchanged.
     */
    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> h0(
            @IntRange(from = 0) final int value) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.h0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> k0(@NonNull final z.g<Bitmap> transformation) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.k0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<TranscodeType> m0(final boolean enabled) {
        return (ImageCacheRequestBuilder<TranscodeType>) super.m0(enabled);
    }
}
