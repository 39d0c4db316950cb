package com.elletor.sideloaderforfiretv.ui.adapters

import android.arch.lifecycle.m
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.c_2
import com.bumptech.glide.f.e
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources.ViewIds
import com.elletor.sideloaderforfiretv.model.AppInfo

class InstalledAppAdapter(private val applicationInfo: m<List<AppInfo>>, private val onItemClick: ((pos:Int) -> Unit), private val onItemMoreClick: ((selectedRow:Int) -> Unit)) : RecyclerView.a_2<InstalledAppAdapter.AppViewHolder>() {

    override fun a(parent: ViewGroup): AppViewHolder =
            AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_installed_app_info, parent, false))

    override fun a(viewHolder: AppViewHolder, position: Int) {
        // The list held by applicationInfo must be non-null whenever a row is bound, or `!!`
        // throws. It is indexed directly by position, so it must not shrink without the adapter
        // being told.
        val app = applicationInfo.a()!![position]
        c_2.a(viewHolder.iconView)
                .a(app.icon)
                .a(e.a(R.drawable.default_bg))
                .a(viewHolder.iconView)
        viewHolder.titleView.text = app.name
        viewHolder.pathView.text = app.packageName
        // roleView shows the app's size.
        viewHolder.roleView.text = app.size
    }

    /**
     * The count is read fresh on each call, so it follows the list applicationInfo currently
     * holds. A null list throws here too.
     */
    override fun a(): Int = applicationInfo.a()!!.size

    inner class AppViewHolder(view: View) : RecyclerView.w(view) {
        val iconView = a.findViewById<ImageView>(ViewIds.imgIcon)
        val titleView = a.findViewById<TextView>(ViewIds.tvTitle)
        val pathView = a.findViewById<TextView>(ViewIds.tvPath)
        val roleView = a.findViewById<TextView>(ViewIds.tvRole)

        init  {
            // e() is the holder's current position in the adapter
            a.setOnClickListener {
                // The position is read when the click happens rather than captured at bind time,
                // so a recycled holder reports the row it shows now.
                onItemClick(e())
            }
            a.findViewById<ImageButton>(ViewIds.btnMore).setOnClickListener {
                onItemMoreClick(e())
            }
        }
    }
}
