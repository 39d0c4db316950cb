package com.elletor.sideloaderforfiretv.ui.adapter

import android.arch.lifecycle.m
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.f.e
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources
import com.elletor.sideloaderforfiretv.model.FileItem

class FileAdapter(private val files: m<List<FileItem>>) : RecyclerView.Adapter<FileAdapter.FileViewHolder>() {
    /**
     * Defaults to a no-op, so clicks before a handler is set do nothing.
     */
    var onItemClick: (Int) -> Unit = {}

    override fun a(parent: ViewGroup): FileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false)
        return FileViewHolder(view)
    }

    override fun a(holder: FileViewHolder, position: Int) {
        // files.a() must be non-null whenever a row is bound, or !! throws.
        files.a()!![position].let { file ->
            Glide.with(holder.thumbnail)
                .a(file.icon)
                .a(e.a(R.drawable.default_bg))
                .into(holder.thumbnail)
            holder.nameView.text = file.name
        }
    }

    override fun a(): Int {
        // Also throws on a null list, so the item count needs files.a() set before the list is
        // shown.
        return files.a()!!.size
    }

    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail = itemView.findViewById<ImageView>(SideloaderResources.ViewIds.imgFile)
        val nameView = itemView.findViewById<TextView>(SideloaderResources.ViewIds.tvName)

        init {
            // e() is read when the click happens, not when the holder is created.
            itemView.setOnClickListener { onItemClick(e()) }
        }

    }

}
