/*
 * Groups a title resource id with the ItemData rows listed under it.
 */
package com.oplus.aipaint.base.repository.personallist

data class PersonalListData (
    val title: Int,
    val itemData: ArrayList<ItemData>
)
