package com.elletor.sideloaderforfiretv.ui.adapter

import android.arch.lifecycle.LiveData
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources
import com.elletor.sideloaderforfiretv.model.FileItem

class FileAdapter(private val files: LiveData<List<FileItem>>) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {
    /**
     * Defaults to a no-op, so clicks before a handler is set do nothing.
     */
    var onItemClick: (Int) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false)
        return FileViewHolder(view)
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        // files.value must be non-null whenever a row is bound, or !! throws.
        files.value!![position].let { file ->
            Glide.with(holder.thumbnail)
                .load(file.icon)
                .apply(RequestOptions.placeholderOf(R.drawable.default_bg))
                .into(holder.thumbnail)
            holder.nameView.text = file.name
        }
    }

    override fun getItemCount(): Int {
        // Also throws on a null list, so the item count needs files.value set before the list is
        // shown.
        return files.value!!.size
    }

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail = itemView.findViewById<ImageView>(SideloaderResources.ViewIds.imgFile)
        val nameView = itemView.findViewById<TextView>(SideloaderResources.ViewIds.tvName)

        init {
            // adapterPosition is read when the click happens, not when the holder is created.
            itemView.setOnClickListener { onItemClick(adapterPosition) }
        }

    }

}
