/*
 * Lists devices from the view model, lets the user connect, disconnect or open details for each
 * one, and offers an add panel where an IP is typed, checked and sent to connect. onViewModelReady
 * builds the adapter with three click callbacks, initViews binds it and wires the buttons and the
 * IP field, and observeData reacts to the devices LiveData, a bus and resultSubject. The
 * swipe-refresh spinner is shared state: each path that starts a request turns it on, and the
 * devices observer or resultSubject turns it off. The companion helpers take the fragment as a
 * parameter, so listeners and dialog callbacks reach the same views and view model.
 */
package com.elletor.sideloaderforfiretv.ui.adapters

import android.arch.lifecycle.Observer
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources
import com.elletor.sideloaderforfiretv.bus.BusProvider
import com.elletor.sideloaderforfiretv.bus.event.BusEvent
import com.elletor.sideloaderforfiretv.intent.hideKeyboard
import com.elletor.sideloaderforfiretv.model.Device
import com.elletor.sideloaderforfiretv.pref.Pref
import com.elletor.sideloaderforfiretv.ui.BaseFragment
import com.elletor.sideloaderforfiretv.ui.dialogs.HelpDialog
import com.elletor.sideloaderforfiretv.ui.dialogs.TroubleshootDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FireTvFragment : BaseFragment() {

    /**
     * Assigned in onViewModelReady; because it is lateinit, initViews and observeData throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var fireTVAdapter: DeviceAdapter

    override fun getLayoutResId(): Int = R.layout.fragment_device

    override fun setListeners() {}

    override fun onViewModelReady() {

        // The first callback receives a position and picks the screen by device state. An online
        // device opens the detail sheet keyed by its ip. Any other opens the troubleshoot dialog
        // with the device_offline message.
        fireTVAdapter =
            DeviceAdapter(viewModel.devices, {
                // The list is read at click time, so the index refers to the current LiveData
                // value, and the !! throws if devices has never been set.
                if (viewModel.devices.value!![it].isDevice()) {
                    FireTvDetailFragment.newInstance(viewModel.devices.value!![it].ip)
                        .show(activity!!.supportFragmentManager, FireTvDetailFragment::class.java.name)
                } else {
                    showConnectDialog(
                        this,
                        viewModel.devices.value!![it].ip,
                        getString(R.string.device_offline)
                    )
                }
            }, {
                // The spinner is started here and cleared when the devices observer or
                // resultSubject next fires.
                view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice).isRefreshing =
                    true
                viewModel.connectDevice(it)
            }, {
                // As with connect, the spinner stays on until the devices observer or
                // resultSubject clears it.
                view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice).isRefreshing =
                    true
                viewModel.disconnectDevice(it)
            })
    }

    override fun initViews() {

        // setHasFixedSize tells the RecyclerView that changes to its items never resize the view
        // itself, so it can skip a relayout on updates.
        view!!.findViewById<RecyclerView>(SideloaderResources.ViewIds.recyclerViewDevices).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity!!)
            adapter = this@FireTvFragment.fireTVAdapter
        }

        // The pull gesture turns the spinner on by itself, and the devices observer turns it off
        // when the new list arrives.
        view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice)
            .setOnRefreshListener {
                viewModel.listDevices()
            }

        // Opening the panel re-enables Search and Cancel, which validateAndConnect disables while
        // a connect is pending.
        view!!.findViewById<LinearLayout>(SideloaderResources.ViewIds.btnAdd).setOnClickListener {
            view!!.findViewById<Button>(SideloaderResources.ViewIds.btnSearch).isEnabled = true
            view!!.findViewById<Button>(SideloaderResources.ViewIds.btnCancel).isEnabled = true
            showAddPanel(this)
        }

        view!!.findViewById<Button>(SideloaderResources.ViewIds.btnSearch).setOnClickListener {
            validateAndConnect(this)
        }
        view!!.findViewById<Button>(SideloaderResources.ViewIds.btnHelp).setOnClickListener {
            HelpDialog().show(childFragmentManager, HelpDialog::class.java.name)
        }
        view!!.findViewById<Button>(SideloaderResources.ViewIds.btnCancel).setOnClickListener {
            hideAddPanel(this)
        }

        // The keyboard's Search action takes the same path as the Search button. Returning true
        // consumes that action, and false leaves other actions to default handling.
        view!!.findViewById<EditText>(SideloaderResources.ViewIds.etIp)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    v: TextView?,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        validateAndConnect(this@FireTvFragment)
                        true
                    } else false
                }
            })
        view!!.findViewById<EditText>(SideloaderResources.ViewIds.etIp)
            .setOnFocusChangeListener(object : View.OnFocusChangeListener {
                // Gaining focus, including through showAddPanel's requestFocus, asks for the soft
                // keyboard with SHOW_IMPLICIT.
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.showSoftInput(
                            view!!.findViewById(SideloaderResources.ViewIds.etIp),
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }
                }
            })

        // Prefills the last IP saved by validateAndConnect and places the cursor after its last
        // character.
        view!!.findViewById<EditText>(SideloaderResources.ViewIds.etIp).apply {
            setText(Pref.prevIp)
            setSelection(Pref.prevIp.length)
        }
    }

    override fun observeData() {
        // Each new list redraws the whole adapter and stops the spinner. A list with at least one
        // device closes the add panel, while an empty list leaves the panel as it is. A null value
        // throws at the !!.
        viewModel.devices.observe(this, Observer<List<Device>> {
            fireTVAdapter.notifyDataSetChanged()
            view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice).isRefreshing =
                false
            if (it!!.isNotEmpty()) {
                hideAddPanel(this@FireTvFragment)
            }
        })

        // Any BusEvent opens the add panel, and other objects on the bus are ignored. Because the
        // error handler is empty, an error ends this subscription without any sign.
        compositeDisposable.add(
            BusProvider.getBus().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it is BusEvent) {
                        showAddPanel(this@FireTvFragment)
                    }
                }, {})
        )

        // Each connect result re-enables the buttons and stops the spinner. A true flag opens the
        // troubleshoot dialog for the text currently in the IP field. A false flag only shows the
        // message in a short Snackbar.
        compositeDisposable.add(viewModel.resultSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            view!!.findViewById<Button>(SideloaderResources.ViewIds.btnSearch).isEnabled = true
            view!!.findViewById<Button>(SideloaderResources.ViewIds.btnCancel).isEnabled = true
            view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice).isRefreshing =
                false
            if (it.flag) {
                showConnectDialog(this@FireTvFragment,
                    view!!.findViewById<EditText>(SideloaderResources.ViewIds.etIp).text.toString().trim(),
                    it.message)
            } else {
                Snackbar.make(
                    view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice),
                    it.message,
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }, {}))
    }

    companion object {
        /**
         * The dialog's Reconnect runs connect(ip) again and Reset calls killServer, and both turn
         * the spinner on first. The dialog is shown on the activity's fragment manager, not the
         * child manager.
         */
        fun showConnectDialog(d: FireTvFragment, ip: String, message: String) {
            TroubleshootDialog.newInstance(ip, message)
                .apply {
                    onReconnectClick = {
                        d.view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice).isRefreshing =
                            true
                        d.viewModel.connect(ip)
                    }
                    onResetClick = {
                        d.view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice).isRefreshing =
                            true
                        d.viewModel.killServer()
                    }
                }
                .show(d.activity!!.supportFragmentManager, TroubleshootDialog::class.java.name)
        }

        /**
         * Requesting focus fires the IP field's focus listener, which then opens the keyboard.
         */
        fun showAddPanel(d: FireTvFragment) {
            d.view!!.findViewById<LinearLayout>(SideloaderResources.ViewIds.llAdd).visibility = View.VISIBLE
            d.view!!.findViewById<EditText>(SideloaderResources.ViewIds.etIp).requestFocus()
        }

        fun validateAndConnect(d: FireTvFragment) {
            d.view!!.findViewById<TextView>(SideloaderResources.ViewIds.tvError).visibility = View.GONE
            val ip = d.view!!.findViewById<EditText>(SideloaderResources.ViewIds.etIp).text.toString().trim()
            if (ip.isEmpty()) {
                d.view!!.findViewById<TextView>(SideloaderResources.ViewIds.tvError).text =
                    d.getString(R.string.input_ip)
                d.view!!.findViewById<TextView>(SideloaderResources.ViewIds.tvError).visibility = View.VISIBLE
                return
            } else if (!Patterns.IP_ADDRESS.matcher(ip).matches()) {
                d.view!!.findViewById<TextView>(SideloaderResources.ViewIds.tvError).text =
                    d.getString(R.string.input_ip_wrong_format)
                d.view!!.findViewById<TextView>(SideloaderResources.ViewIds.tvError).visibility = View.VISIBLE
                return
            }

            d.activity!!.hideKeyboard()
            d.view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutDevice).isRefreshing =
                true
            // Both buttons stay disabled until resultSubject emits, which blocks a second connect
            // while one is pending.
            d.view!!.findViewById<Button>(SideloaderResources.ViewIds.btnSearch).isEnabled = false
            d.view!!.findViewById<Button>(SideloaderResources.ViewIds.btnCancel).isEnabled = false
            d.viewModel.connect(ip)
            // Saved here only after both checks pass, and initViews reads it back to prefill the
            // field.
            Pref.prevIp = ip
        }

        fun hideAddPanel(d: FireTvFragment) {
            // The keyboard is closed at once. After 300 ms the panel is hidden, the name field is
            // emptied, the error is hidden and the app bar is expanded.
            d.activity!!.hideKeyboard()
            // Hide the panel after the keyboard has had time to close
            d.view!!.findViewById<LinearLayout>(SideloaderResources.ViewIds.llAdd)
                .postDelayed({
                    // Skipped when the page's view was destroyed within the delay
                    if (d.view == null) return@postDelayed
                    d.view!!.findViewById<LinearLayout>(SideloaderResources.ViewIds.llAdd).visibility = View.GONE
                    d.view!!.findViewById<EditText>(SideloaderResources.ViewIds.etName).setText("")
                    d.view!!.findViewById<TextView>(SideloaderResources.ViewIds.tvError).visibility = View.GONE
                    // The app bar belongs to the activity's layout, so it is looked up on the
                    // activity rather than on the fragment's view.
                    d.activity!!.findViewById<AppBarLayout>(SideloaderResources.ViewIds.appBar).setExpanded(true)
                }, 300)
        }
    }
}
