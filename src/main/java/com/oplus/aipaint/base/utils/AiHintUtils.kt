/*
 * Builds the AI hint text shown to the user as a pair: a styled Spanned for display and a plain
 * String with a brand name filled in. getAiHintPair picks one of three branches from device checks
 * and, on the second branch, a flavor feature flag. Each branch formats the same ai_hint string
 * resource twice, once with markup for HtmlCompat.fromHtml and once with a plain name. The two
 * ImageGetter fields are handed to fromHtml so that image markup in the formatted text resolves to
 * one of two logo drawables loaded from the application context.
 */
package com.oplus.aipaint.base.utils

import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.AppLogger
import com.oplus.aipaint.common.utils.DeviceUtils

object AiHintUtils {

    @JvmStatic
    fun getAiHintPair(): Pair<Spanned, String> {
        return if (DeviceUtils.isOppo()) {
            val aiHintStr = AppContextHolder.getApplicationContext().getString(R.string.ai_hint)
            // An image tag replaces the placeholder, and primaryLogoGetter is the getter fromHtml
            // asks to supply a drawable for any image it finds in this markup.
            val aiHintTmp = String.format(aiHintStr, " <img=''/> ")
            val spanned = HtmlCompat.fromHtml(aiHintTmp, HtmlCompat.FROM_HTML_MODE_COMPACT, primaryLogoGetter, null)
            val aiHint = AppContextHolder.getApplicationContext().getString(R.string.ai_hint, "Acme AI")
            Pair(spanned, aiHint)
        } else if (DeviceUtils.isOnePlus()) {
            val aiHintStr = AppContextHolder.getApplicationContext().getString(R.string.ai_hint)
            val aiHintTmp = String.format(aiHintStr, " <img=''/> ")
            // When the flavor feature is enabled, this branch gives the same result as the first
            // branch; otherwise the second logo and name are used.
            if (FlavorUtils.isFeatureEnabled()) {
                val spanned = HtmlCompat.fromHtml(aiHintTmp, HtmlCompat.FROM_HTML_MODE_COMPACT, primaryLogoGetter, null)
                val aiHint = AppContextHolder.getApplicationContext().getString(R.string.ai_hint, "Acme AI")
                Pair(spanned, aiHint)
            } else {
                val spanned =
                    HtmlCompat.fromHtml(aiHintTmp, HtmlCompat.FROM_HTML_MODE_COMPACT, secondaryLogoGetter, null)
                val aiHint = AppContextHolder.getApplicationContext().getString(R.string.ai_hint, "Zenith AI")
                Pair(spanned, aiHint)
            }
        } else {
            val aiHintStr = AppContextHolder.getApplicationContext().getString(R.string.ai_hint)
            // No image here: the name is bolded in markup, and fromHtml is called without an image
            // getter.
            val aiHintTmp = String.format(aiHintStr, "<b>Nimbus AI</b>")
            val spanned = HtmlCompat.fromHtml(
                aiHintTmp,
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            val aiHint = AppContextHolder.getApplicationContext().getString(R.string.ai_hint, "Nimbus AI")
            Pair(spanned, aiHint)
        }
    }

    private val primaryLogoGetter = Html.ImageGetter { source ->
        loadPrimaryLogo(source)
    }

    /**
     * The source argument is ignored, so every image in the text gets the same logo. Bounds are
     * set to the intrinsic size because a drawable with empty bounds takes no space in the text.
     * Any failure is logged and null is returned to fromHtml.
     */
    private fun loadPrimaryLogo(source: String): Drawable? {
        var drawable: Drawable? = null
        try {
            drawable =
                ContextCompat.getDrawable(AppContextHolder.getApplicationContext(), R.drawable.ai_oppo)
            drawable?.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
        } catch (throwable: Throwable) {
            AppLogger.logError("AIHintUtils", "imageAcmeGetter error: $throwable")
        }
        return drawable
    }

    private val secondaryLogoGetter = Html.ImageGetter { source ->
        loadSecondaryLogo(source)
    }

    /**
     * Loads the same way as loadPrimaryLogo, but with the second logo resource and its own log
     * message.
     */
    private fun loadSecondaryLogo(source: String): Drawable? {
        var drawable: Drawable? = null
        try {
            drawable =
                ContextCompat.getDrawable(AppContextHolder.getApplicationContext(), R.drawable.ai_oneplus)
            drawable?.setBounds(
                0,
                0,
                drawable.intrinsicWidth,
                drawable.intrinsicHeight
            )
        } catch (throwable: Throwable) {
            AppLogger.logError("AIHintUtils", "imageZenithGetter error: $throwable")
        }
        return drawable
    }
}
