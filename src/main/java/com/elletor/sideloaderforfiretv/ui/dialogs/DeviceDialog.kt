/*
 * Lists the devices held by the activity-scoped view model in a bottom sheet. From there the user
 * can connect, disconnect, pick a device, rescan or ask to add one. The adapter reads the view
 * model's devices LiveData directly, and an observer redraws the list whenever it changes,
 * including after Refresh calls listDevices.
 */
package com.elletor.sideloaderforfiretv.ui.dialogs

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.bus.BusProvider
import com.elletor.sideloaderforfiretv.bus.event.BusEvent
import com.elletor.sideloaderforfiretv.ui.BaseBottomSheetFragment
import com.elletor.sideloaderforfiretv.ui.MainViewModel
import com.elletor.sideloaderforfiretv.ui.adapters.DeviceAdapter
import kotlinx.android.synthetic.main.dialog_device.*

class DeviceDialog : BaseBottomSheetFragment() {

    lateinit var onItemClick: ((Int) -> Unit)

    override fun getLayoutResId(): Int = R.layout.dialog_device

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = ViewModelProviders.of(activity!!,
                MainViewModel.Factory(activity!!.getDir("HOME", Context.MODE_PRIVATE).absolutePath))
                .get(MainViewModel::class.java)

        // onItemClick is read here, so it must be assigned before the view is created or this
        // throws.
        val adapter = DeviceAdapter(
                viewModel.devices,
                onItemClick,
                viewModel::connectDevice,
                viewModel::disconnectDevice)

        recyclerViewDevice.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity!!)
            this.adapter = adapter
        }

        // Checked only once, from the progress bar's state at this moment.
        btnRefresh.isEnabled = progressBar.visibility == View.GONE
        viewModel.devices.observe(this, Observer {
            adapter.notifyDataSetChanged()

            // A non-empty list leaves the status text as it was.
            if (it!!.isEmpty()) {
                tvStatus.setText(R.string.no_device_found)
            }
        })

        // Button - Add device
        btnAdd.setOnClickListener {
            dismiss()

            // The sheet does not add the device itself. It only posts an event on the bus, and
            // whatever subscribes to the bus handles it.
            BusProvider.getBus().bus.onNext(BusEvent())
        }

        // Button - Close
        btnClose.setOnClickListener { dismiss() }

        // Button - Scan device
        btnRefresh.setOnClickListener { viewModel.listDevices() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
