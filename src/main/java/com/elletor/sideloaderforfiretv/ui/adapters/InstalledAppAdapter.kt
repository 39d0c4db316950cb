/*
 * Shows a LiveData list of installed apps in RecyclerView rows, each with icon, name, package name
 * and size. Taps on a row or its more button are passed on as that row's position in the list.
 * Both count and bind read applicationInfo.value with !!, so the value must be set before layout,
 * and the adapter must be notified when it changes, since it never observes the LiveData.
 */
package com.elletor.sideloaderforfiretv.ui.adapters

import android.arch.lifecycle.LiveData
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.model.AppInfo

/**
 * Both callbacks get an index into applicationInfo.value. onItemMoreClick gets the row whose more
 * button was tapped.
 */
class InstalledAppAdapter(private val applicationInfo: LiveData<List<AppInfo>>, private val onItemClick: ((pos:Int) -> Unit), private val onItemMoreClick: ((selectedRow:Int) -> Unit)) : RecyclerView.Adapter<InstalledAppAdapter.AppViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
            AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_installed_app_info, parent, false))

    override fun onBindViewHolder(viewHolder: AppViewHolder, position: Int) {
        // This must read the same list getItemCount sized, or the index can fall outside it.
        val app = applicationInfo.value!![position]
        // The default_bg placeholder shows until Glide has loaded app.icon.
        Glide.with(viewHolder.iconView)
                .load(app.icon)
                .apply(RequestOptions.placeholderOf(R.drawable.default_bg))
                .into(viewHolder.iconView)
        viewHolder.titleView.text = app.name
        viewHolder.packageNameView.text = app.packageName
        viewHolder.sizeView.text = app.size
    }

    override fun getItemCount(): Int = applicationInfo.value!!.size

    inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView = itemView.findViewById<ImageView>(ViewIds.imgIcon)
        val titleView = itemView.findViewById<TextView>(ViewIds.tvTitle)
        /**
         * The layout's tvPath and tvRole views hold the package name and the size.
         */
        val packageNameView = itemView.findViewById<TextView>(ViewIds.tvPath)
        val sizeView = itemView.findViewById<TextView>(ViewIds.tvRole)

        init  {
            // adapterPosition is the holder's current position in the adapter
            itemView.setOnClickListener {
                onItemClick(adapterPosition)
            }
            // The more button is looked up only here to attach its listener and is not kept as a
            // field.
            itemView.findViewById<ImageButton>(ViewIds.btnMore).setOnClickListener {
                onItemMoreClick(adapterPosition)
            }
        }
    }
}
