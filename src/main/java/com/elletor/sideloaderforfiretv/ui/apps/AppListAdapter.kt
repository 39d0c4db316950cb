/*
 * Shows a list of AppInfo entries held in a LiveData inside a RecyclerView. Each row gets an icon
 * loaded through Glide plus name, package name and size text. The adapter reads the LiveData's
 * current list on every bind and count, and passes each row click, as its adapter position, to the
 * replaceable onItemClick callback.
 */
package com.elletor.sideloaderforfiretv.ui.apps

import android.arch.lifecycle.MutableLiveData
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
import com.elletor.sideloaderforfiretv.model.AppInfo

class AppListAdapter(val applicationInfo: MutableLiveData<List<AppInfo>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // Used until a real click handler is assigned; ignores the click.
    object DefaultClickHandler : (Int) -> Unit {
        override fun invoke(position: Int) {
        }
    }

    /**
     * Set by the owner after construction; it receives an adapter position that indexes the same
     * list this adapter binds from.
     */
    var onItemClick: (Int) -> Unit = DefaultClickHandler



    /**
     * Every row uses one layout, so viewType is not read; attachToRoot false lets the RecyclerView
     * attach the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = AppViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_app_info, parent, false))

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates AppViewHolder instances.
        val viewHolder = vh as AppViewHolder
        // Expects the LiveData to already hold a list, and reads whichever list it holds now.
        val item = applicationInfo.value!![position]
        // Glide shows default_bg until this row's icon loads, so a recycled row does not show the
        // previous app's icon meanwhile.
        Glide.with(viewHolder.iconView)
            .load(item.icon)
            .apply(RequestOptions.placeholderOf(R.drawable.default_bg))
            .into(viewHolder.iconView)

        viewHolder.titleView.text = item.name
        viewHolder.packageNameView.text = item.packageName
        viewHolder.sizeView.text = item.size
    }

    override fun getItemCount(): Int = applicationInfo.value!!.size

    /**
     * Inner, so the click listener reads the adapter's onItemClick at click time; a handler
     * assigned after the rows were created still takes effect.
     */
    inner class AppViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val iconView: ImageView = itemView.findViewById(SideloaderResources.ViewIds.imgIcon)
        val titleView: TextView = itemView.findViewById(SideloaderResources.ViewIds.tvTitle)
        val packageNameView: TextView = itemView.findViewById(SideloaderResources.ViewIds.tvPath)
        val sizeView: TextView = itemView.findViewById(SideloaderResources.ViewIds.tvRole)

        init {
            itemView.setOnClickListener {
                onItemClick(adapterPosition)
            }
        }
    }

}
