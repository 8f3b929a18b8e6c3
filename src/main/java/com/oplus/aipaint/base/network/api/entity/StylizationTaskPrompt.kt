/*
 * Holds a task's prompt and template id, plus separate input fields that are used while the prompt
 * is being edited.
 */
package com.oplus.aipaint.base.network.api.entity

import androidx.annotation.Keep

@Keep
class StylizationTaskPrompt {
    var prompt: String = ""
    var templateId: Int? = null
    /*input custom txt*/
    var inputTxt: String? = null
    /*input custom templateId*/
    var inputTemplateId: Int? = null
    var inputTagList: ArrayList<String>? = null

    /**
     * Clears only the input fields, so prompt and templateId keep their values.
     */
    fun exitEditModel() {
        inputTxt = null
        inputTemplateId = null
        inputTagList = null
    }

    override fun toString(): String {
        return "StylizationTaskPrompt(prompt='$prompt', templateId=$templateId, inputTxt=$inputTxt, " +
            "inputTemplateId=$inputTemplateId, inputTagList=$inputTagList)"
    }
}
