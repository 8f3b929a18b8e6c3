/*
 * Computes the on-screen rectangle of the image in the current pager page, clipped to a root view.
 * getCurrentImageRect finds the current item's view through the pager's inner RecyclerView and
 * passes its ScaleImageView to getImageGlobalVisibleRect. That method combines the image's drawn
 * area with global view coordinates.
 */
package com.oplus.aipaint.base.preview

import android.graphics.Rect
import android.graphics.RectF
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.view.ScaleImageView
import com.oplus.aipaint.common.utils.LogUtils2

object PreviewHelper {

    @JvmStatic
    fun getCurrentImageRect(viewpage: COUIViewPager2, root: ViewGroup): Rect {
        // The pager's first child is expected to be its RecyclerView; if it is not, or the current
        // item has no laid-out view, an empty Rect is returned.
        val child = viewpage.getChildAt(0)
        val recyclerView = child as? RecyclerView
        val holder = recyclerView?.layoutManager?.findViewByPosition(viewpage.currentItem)
        return if (holder == null) {
            Rect()
        } else {
            val imageView = holder.findViewById<ScaleImageView>(R.id.image_view)
            getImageGlobalVisibleRect(imageView, root)
        }
    }

    // 获取包裹和图片原始比例的rect
    @JvmStatic
    fun getImageGlobalVisibleRect(view: ScaleImageView, root: ViewGroup): Rect {
        val imageDisplayRect = RectF()
        view.getDisplayRect(imageDisplayRect)

        val currentImageGlobalVisibleRect = Rect()
        view.getGlobalVisibleRect(currentImageGlobalVisibleRect)

        val rootGlobalRect = Rect()
        root.getGlobalVisibleRect(rootGlobalRect)

        // Horizontal bounds come from root, and vertical bounds from the view's global top offset
        // by the drawn image's top and bottom; e.g. view top 200 with display rect top 50 and
        // bottom 650 gives top 250 and bottom 850.
        val validGlobalRect = Rect(
            rootGlobalRect.left,
            currentImageGlobalVisibleRect.top + imageDisplayRect.top.toInt(),
            rootGlobalRect.right,
            currentImageGlobalVisibleRect.top + imageDisplayRect.bottom.toInt(),
        )

        val intersectRect = Rect()
        // When the two rects do not overlap, setIntersect leaves intersectRect untouched, so an
        // empty Rect is returned.
        val hasIntersect = intersectRect.setIntersect(rootGlobalRect, validGlobalRect)
        LogUtils2.logDebug(LOG_TAG, "getImageGlobalVisibleRet hasInterSect $hasIntersect")
        return intersectRect
    }

    private const val LOG_TAG = "PreviewHelper"
}
