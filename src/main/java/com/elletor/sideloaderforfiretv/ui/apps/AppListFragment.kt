/*
 * Shows the app list with pull-to-refresh and opens an action dialog for a tapped app. The adapter
 * is built when the view model is ready and shares its appInfoList LiveData. observeData redraws
 * the list on each change and drives the refresh spinner from navigation events carrying this
 * fragment's name. Both a pull and setListeners call loadApps. Install in the dialog stores the
 * choice on the view model and lists devices, while info opens details for the package.
 */
package com.elletor.sideloaderforfiretv.ui.apps

import android.arch.lifecycle.Observer
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.elletor.sideloaderforfiretv.ui.requireView
import com.elletor.sideloaderforfiretv.R
import com.elletor.sideloaderforfiretv.SideloaderResources
import com.elletor.sideloaderforfiretv.intent.openAppDetails
import com.elletor.sideloaderforfiretv.ui.BaseFragment
import com.elletor.sideloaderforfiretv.ui.dialogs.ActionDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

class AppListFragment : BaseFragment() {

    // Errors from the progress stream are ignored.
    private object EmptyConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private lateinit var appAdapter: AppListAdapter

    override fun getLayoutResId(): Int = R.layout.fragment_app

    override fun onViewModelReady() {
        // appAdapter is lateinit, so it must be set here before initViews or observeData read it;
        // reading it earlier throws.
        appAdapter = AppListAdapter(viewModel.appInfoList)
        appAdapter.onItemClick = ItemClickHandler()
    }

    override fun initViews() {
        val recyclerView = view!!.findViewById<RecyclerView>(SideloaderResources.ViewIds.recyclerViewApp)
        // Tells the RecyclerView that item changes never resize the RecyclerView itself, so it can
        // skip relaying itself out.
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = appAdapter
        val swipeRefreshLayout =
            view!!.findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutApp)
        // A pull re-runs setListeners to reload the apps; the spinner is turned off only by the
        // navigation event handled in observeData.
        swipeRefreshLayout.setOnRefreshListener {
            setListeners()
        }
    }

    override fun observeData() {
        viewModel.appInfoList.observe(this, Observer {
            // The whole list is redrawn because a new list replaces the old one and no diff is
            // computed.
            appAdapter.notifyDataSetChanged()
        })

        // Only events whose name equals this fragment's class name pass the filter, so other
        // screens' events leave this spinner alone; results come back on the main thread because
        // they touch views.
        val d = viewModel.navigationSubject.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter(Predicate { item -> item.name == this@AppListFragment.javaClass.name })
            .subscribe(Consumer { item ->
                val swipeRefreshLayout =
                    requireView().findViewById<SwipeRefreshLayout>(SideloaderResources.ViewIds.swipeRefreshLayoutApp)
                // The spinner shows while index is VISIBLE and hides on any other value.
                swipeRefreshLayout.isRefreshing = item.index == View.VISIBLE
            }, EmptyConsumer)
        // Kept with the fragment's other subscriptions in compositeDisposable.
        compositeDisposable.add(d)
    }

    override fun setListeners() {
        // The loaded list arrives through appInfoList, which the observer above then redraws.
        viewModel.loadApps(activity!!.packageManager)
    }

    inner class ItemClickHandler : (Int) -> Unit {
        override fun invoke(position: Int) {
            // position indexes the current appInfoList, the same list the adapter bound the tapped
            // row from.
            val dlg = ActionDialog.newInstance(viewModel.appInfoList.value!![position].name,false)
            dlg.onInstallClick = InstallAction(position)
            dlg.onInfoClick = InfoAction(dlg, position)
            // The dialog's class name is used as its fragment tag.
            dlg.show(supportFragmentManager, ActionDialog::class.java.name)
        }

        /**
         * Holds the position captured when the dialog opened, so the install targets that row even
         * though this callback runs later.
         */
        inner class InstallAction(val position: Int) : (Boolean) -> Unit {
            override fun invoke(forceInstall: Boolean) {
                // The install state, chosen row and forceInstall flag are all set on the view
                // model before listDevices is called.
                viewModel.pendingInstallType = 0
                viewModel.appIndex = position
                viewModel.grantPermissions = forceInstall
                viewModel.listDevices()
            }

        }

        private inner class InfoAction(val dlg: ActionDialog, val position: Int) : () -> Unit {
            override fun invoke() {
                // Uses the dialog's activity as the context, so the dialog must still be attached
                // when info is clicked.
                val context = dlg.activity!!
                // The package name is read from the list as it stands at click time.
                context.openAppDetails(viewModel.appInfoList.value!![position].packageName)
            }

        }
    }
}
