package app.bridge

import com.garberex.appcompat.poplist.q_2

/**
 * 勾边菜单项
 */
data class OutlineEditPopupListItem(val menuTitle: String,
                                    val event: String): q_2(menuTitle, true) {
}
