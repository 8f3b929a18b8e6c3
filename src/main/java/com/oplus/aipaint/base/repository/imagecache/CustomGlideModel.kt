/*
 * Overrides b to hand the builder two limits: 31457280 goes through g to builder.c, and 314572800
 * goes with the image/download directory under filesDir through C.d to builder.b.
 */
package com.oplus.aipaint.base.repository.imagecache

import C.g
import android.content.Context
import com.bumptech.glide.d

class CustomGlideModel : M.a_2() {

    override fun b(context: Context, builder: d) {
        var memoryCacheSize = 31457280
        builder.c(g(memoryCacheSize.toLong()))

        var diskCacheSize = 314572800
        builder.b(C.d(context.filesDir.absolutePath + "/image/download/", diskCacheSize.toLong()))
    }

    companion object
}
