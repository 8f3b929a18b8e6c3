/*
 * Links animation lines from COE data to ChannelData objects keyed by mapped names, so animator
 * output is stored per channel and read back from it. createAnimators passes built-in callbacks
 * that write values into and read values from ChannelData. bindAnimParams then finds each
 * parameter's animator by key and binds each of its lines. Animators must exist first, since a
 * null animator map stops all binding.
 */
package com.oplus.vfxsdk.common

import app.selrilio.ChannelReader
import app.selrilio.ParamUpdater

class CoeAnimator(coeData: COEData,layerIndex : Int) :AbsAnimator(coeData,layerIndex)  {
    private var self: CoeAnimator = @Suppress("UNUSED_EXPRESSION")this
    val channels = HashMap<String, ChannelData>()

    override fun getAnimator(): CoeAnimator {
        return self
    }


    private var builtinUpdater = object:ParamUpdater{
        override fun setChannelValue(
            channelData: ChannelData?,
            key: String,
            value: Any,
            index: Int,
        ) {
            channelData ?: return
            channelData.setValue(value,index)
        }

        override fun onValueChanged(key: String, value: Any) {
        }
    }

    private val popProvider: ChannelReader = object : ChannelReader {
        override fun getChannelValue(
            channelData: ChannelData?,
            key: String,
            index: Int,
        ): Any {
            // With no channel, a new plain Any is returned rather than null.
            return channelData?.getValue(index) ?: kotlin.Any()
        }
    }

    fun bindAnimLine(animator: Animator, animeLine: AnimLine, builtinUpdate: ParamUpdater) {
        // Lines whose key has no entry in COEParse.keyMap() are skipped.
        val key = COEParse.keyMap()[animeLine.key] ?: return

        // Reusing the channel for an existing key lets lines with different indexes share one
        // ChannelData.
        val channel = if(!channels.containsKey(key)) ChannelData()  else channels[key]!!
        channel.setKey(key)
        channel.setType(animeLine.type)
        // Seeds the line's slot with its first keyframe value, or 0f when there are no keyframes.
        channel.setValue(animeLine.animKeys.getOrNull(0)?.value ?: 0f,animeLine.index)
        animeLine.channelData = channel
        // Callbacks are registered under the line's hashCode; each change is written at that
        // line's index.
        animator.setAnimLineUpdate(animeLine.hashCode(),object:ParamUpdater{
            override fun onValueChanged(key: String, value: Any) {
               channel.setValue(value,animeLine.index)
            }

        })
        animator.setAnimLinePop(animeLine.hashCode(),object:ChannelReader{
            override fun getChannelValue(
                channelData: ChannelData?,
                key: String,
                index: Int,
            ): Any {
                return channelData?.getValue(index) ?: kotlin.Any()
            }
        })
        channels[channel.getKey()] = channel
        // The caller's updater is set on the channel on every bind.
        channel.setUpdater(builtinUpdate)
    }

    fun bindAnimParams(animParams : HashMap<String, com.oplus.vfxsdk.common.AnimatorValue>,update:ParamUpdater){
        for ((key, value) in animParams) {
            // A null animator map ends the whole loop, while a missing animator only skips that
            // key.
            val animatorMap = getAnimatorMap() ?: break
            val animator = animatorMap[key] ?: continue
            for (animLine in value.animLines) {
                bindAnimLine(animator,animLine,update)
            }
        }
    }



    /**
     * The arguments are not used; the built-in updater and reader always replace them.
     */
    override fun createAnimators(_update: ParamUpdater?, _pop: ChannelReader?): HashMap<String, Animator>? {
        return super.createAnimators(builtinUpdater, popProvider)
    }

    companion object
}
