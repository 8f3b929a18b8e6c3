package com.oplus.aipaint.base.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.aipaint.base.R

/**
 * Row of recommended prompt tags. Tapping a tag hands it to the TagRemoveListener, which takes it
 * out of the row (removeItemAt) once it has been used.
 */
class ImageTagAdapter : RecyclerView.Adapter<ImageTagAdapter.TagViewHolder>() {

    interface TagRemoveListener {
        fun onTagRemove(position: Int, tag: String)
    }

    class TagViewHolder(val tagView: TextView) : RecyclerView.ViewHolder(tagView)

    private val tags = ArrayList<String>()
    private var tagRemoveListener: TagRemoveListener? = null

    /** Keeps a copy, so the caller's list and this row are changed separately. */
    fun setData(data: List<String>) {
        tags.clear()
        tags.addAll(data)
        notifyDataSetChanged()
    }

    fun removeItemAt(position: Int) {
        if (position !in tags.indices) {
            return
        }
        tags.removeAt(position)
        notifyItemRemoved(position)
    }

    fun setTagRemoveListener(listener: TagRemoveListener?) {
        tagRemoveListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_tag_item, parent, false)
        return TagViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.tagView.text = tags[position]
        holder.tagView.setOnClickListener {
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) {
                tagRemoveListener?.onTagRemove(current, tags[current])
            }
        }
    }

    override fun getItemCount(): Int = tags.size
}
