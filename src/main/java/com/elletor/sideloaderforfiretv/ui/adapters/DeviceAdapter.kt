/*
 * Shows a list of devices in RecyclerView rows, one row per entry in the LiveData list, with name,
 * model, IP address and connection state. Taps on a row, its disconnect button or its reconnect
 * button are passed on as that row's position, so callers use it as an index into the same list.
 * The adapter reads devices.value on every count and bind but never observes the LiveData, so the
 * list must be set before the RecyclerView lays out, and whoever changes it must notify the
 * adapter.
 */
package com.elletor.sideloaderforfiretv.ui.adapters

import android.arch.lifecycle.LiveData
import android.support.v4.content.ContextCompat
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
import com.elletor.sideloaderforfiretv.model.Device

/**
 * Each callback takes the tapped row's index in devices.value, not a Device, so the list must not
 * change between the tap and the caller's lookup.
 */
class DeviceAdapter(private val devices: LiveData<List<Device>>,
                    private val onItemClick: ((pos: Int) -> Unit),
                    private val onItemReconnectClick: ((pos: Int) -> Unit),
                    private val onItemDisconnectClick: ((pos: Int) -> Unit)
): RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {
    /**
     * Declared inner so its click listeners can reach the adapter's three callbacks.
     */
    inner class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Views are looked up once when the holder is created and reused on every rebind.
         */
        val iconView = itemView.findViewById<ImageView>(ViewIds.imgIcon)
        val titleView = itemView.findViewById<TextView>(ViewIds.tvTitle)
        val modelView = itemView.findViewById<TextView>(ViewIds.tvModel)
        val ipView = itemView.findViewById<TextView>(ViewIds.tvIp)
        val stateView = itemView.findViewById<TextView>(ViewIds.tvState)
        val disconnectButton = itemView.findViewById<ImageButton>(ViewIds.btnDisconnect)
        val reconnectButton = itemView.findViewById<ImageButton>(ViewIds.btnReconnect)
        init {

            // adapterPosition is the holder's current position in the adapter
            itemView.setOnClickListener {
                // adapterPosition can be RecyclerView.NO_POSITION (-1) while a removed row is
                // still on screen, and that value is passed through unchanged.
                onItemClick(adapterPosition)
            }

            disconnectButton.setOnClickListener {
                onItemDisconnectClick(adapterPosition)
            }

            reconnectButton.setOnClickListener {
                onItemReconnectClick(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
            DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false))

    override fun onBindViewHolder(viewHolder: DeviceViewHolder, position: Int) {

        // The !! throws if the LiveData has no value yet.
        val device = devices.value!![position]

        Glide.with(viewHolder.iconView)
                .load(device.port)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_tv_black_48dp))
                .into(viewHolder.iconView)
        viewHolder.titleView.text = device.name
        viewHolder.modelView.text = device.model
        viewHolder.ipView.text = device.ip
        // a state of "device" means the device is connected
        viewHolder.stateView.text = if(device.state == "device") "online" else device.state
        viewHolder.stateView.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, if(device.state == "device") R.color.green else R.color.gray_4))

        // Exactly one of the two buttons is visible. INVISIBLE rather than GONE keeps the hidden
        // button's space, so row layout does not shift.
        viewHolder.disconnectButton.visibility = if(device.state == "device") View.VISIBLE else View.INVISIBLE
        viewHolder.reconnectButton.visibility = if(device.state != "device") View.VISIBLE else View.INVISIBLE

    }

    /**
     * An empty list gives zero rows. A null value throws here, as in onBindViewHolder.
     */
    override fun getItemCount(): Int = devices.value!!.size
}
