/*
 * Extends Glide's RequestManager so its requests use ImageCacheRequestBuilder and its stored
 * default options use ImageCacheRequestOptions. as builds the app's builder directly. The other
 * typed entry points call the superclass and cast, which holds only if the superclass creates
 * their builders through as.
 */
package com.oplus.aipaint.base.repository.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageCacheRequestManager extends RequestManager {
    public ImageCacheRequestManager(@NonNull final Glide glide, @NonNull final Lifecycle lifecycle,
            @NonNull final RequestManagerTreeNode treeNode, @NonNull final Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> ImageCacheRequestBuilder<ResourceType> as(@NonNull final Class<ResourceType> resourceClass) {
        // Passes the manager's own glide and context, with this manager as the request manager, so
        // every builder is tied to it.
        return new ImageCacheRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<Bitmap> f() {
        return (ImageCacheRequestBuilder<Bitmap>) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<Drawable> m() {
        return (ImageCacheRequestBuilder<Drawable>) super.m();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<File> q() {
        return (ImageCacheRequestBuilder<File>) super.q();
    }

    @Override
    @CheckResult
    @NonNull
    public ImageCacheRequestBuilder<Drawable> load(@Nullable final String s) {
        return (ImageCacheRequestBuilder<Drawable>) super.load(s);
    }

    // Plain options are wrapped so the stored options are always of the app's own type.
    @Override
    protected void z(@NonNull final RequestOptions requestOptions) {
        // Options already of the app type are passed on as they are.
        if (requestOptions instanceof ImageCacheRequestOptions) {
            super.z(requestOptions);
        } else {
            // apply merges the given settings into a fresh object. The superclass receives that
            // fresh object, not the argument.
            super.z(new ImageCacheRequestOptions().apply(requestOptions));
        }
    }
}
