package com.elletor.sideloaderforfiretv.ui.adapters

import android.arch.lifecycle.m
import android.support.v4.a.a_2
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
import com.elletor.sideloaderforfiretv.model.Device

class DeviceAdapter(private val devices: m<List<Device>>,
                    private val onItemClick: ((pos: Int) -> Unit),
                    private val onItemDisconnectClick: ((pos: Int) -> Unit),
                    private val onItemReconnectClick: ((pos: Int) -> Unit)
): RecyclerView.a_2<DeviceAdapter.DeviceViewHolder>() {
    /**
     * Every child view is looked up once, when the holder is created, so binding only assigns
     * values.
     */
    inner class DeviceViewHolder(view: View) : RecyclerView.w(view) {

        val iconView = a.findViewById<ImageView>(ViewIds.imgIcon)
        val titleView = a.findViewById<TextView>(ViewIds.tvTitle)
        val modelView = a.findViewById<TextView>(ViewIds.tvModel)
        val ipView = a.findViewById<TextView>(ViewIds.tvIp)
        val stateView = a.findViewById<TextView>(ViewIds.tvState)
        val disconnectButton = a.findViewById<ImageButton>(ViewIds.btnDisconnect)
        val reconnectButton = a.findViewById<ImageButton>(ViewIds.btnReconnect)
        init {

            // e() is the holder's current position in the adapter
            a.setOnClickListener {
                onItemClick(e())
            }

            disconnectButton.setOnClickListener {
                onItemDisconnectClick(e())
            }

            reconnectButton.setOnClickListener {
                onItemReconnectClick(e())
            }
        }
    }

    override fun a(parent: ViewGroup): DeviceViewHolder =
            DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false))

    override fun a(viewHolder: DeviceViewHolder, position: Int) {

        // The list held by devices must be non-null when a row is bound, or `!!` throws. It is
        // indexed directly by position.
        val device = devices.a()!![position]

        c_2.a(viewHolder.iconView)
                .a(device.port)
                .a(e.a(R.drawable.ic_tv_black_48dp))
                .a(viewHolder.iconView)
        viewHolder.titleView.text = device.deviceName
        viewHolder.modelView.text = device.model
        viewHolder.ipView.text = device.ip
        // a state of "device" means the device is connected
        viewHolder.stateView.text = if(device.state == "device") "online" else device.state
        // The colour uses the same "device" test as the label: green only when connected, gray_4
        // for every other state. Any other state string is shown unchanged.
        viewHolder.stateView.setTextColor(a_2.c(viewHolder.a.context, if(device.state == "device") R.color.green else R.color.gray_4))

        // Exactly one of the two buttons is visible for any state. INVISIBLE keeps the hidden
        // button's space, so the row layout does not shift when the state changes.
        viewHolder.disconnectButton.visibility = if(device.state == "device") View.VISIBLE else View.INVISIBLE
        viewHolder.reconnectButton.visibility = if(device.state != "device") View.VISIBLE else View.INVISIBLE

    }

    /**
     * Read fresh on each call. A null list throws here as well.
     */
    override fun a(): Int = devices.a()!!.size
}
