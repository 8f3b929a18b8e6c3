package com.oplus.aipaint.base.view

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

/**
 * 输入框文本选择菜单：保留系统的剪切/复制/粘贴/全选，去掉其余的项
 */
class SelectionActionModeCallback(private val editText: EditText) : ActionMode.Callback {

    private val keptItems = setOf(
        android.R.id.cut, android.R.id.copy, android.R.id.paste, android.R.id.selectAll
    )

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        removeOtherItems(menu)
        return editText.isEnabled
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        removeOtherItems(menu)
        return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode?) {}

    private fun removeOtherItems(menu: Menu?) {
        menu ?: return
        for (i in menu.size() - 1 downTo 0) {
            val id = menu.getItem(i).itemId
            if (id !in keptItems) menu.removeItem(id)
        }
    }
}
