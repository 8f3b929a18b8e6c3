// Stand-in for the vendor UI library's guide page entry (com.garberex.appcompat.dialog): one page of
// the guide dialog, an image and its title and description text.
package com.garberex.appcompat.dialog

import androidx.annotation.DrawableRes

data class GuidePageItem(
    @DrawableRes val imageRes: Int,
    val title: String,
    val description: String,
)
