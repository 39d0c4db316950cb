package com.elletor.sideloaderforfiretv.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment() {
    /**
     * Lazy, so activity is read only on first access. It must be non-null by then, or !! throws.
     */
    private val supportFragmentManagerHolder = lazy { activity!!.supportFragmentManager }

    protected val compositeDisposable by lazy { CompositeDisposable() }

    lateinit var viewModel: MainViewModel
        protected set

    val supportFragmentManager: FragmentManager

        get() = supportFragmentManagerHolder.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so its fragments all get the same MainViewModel. The factory
        // receives the absolute path of the private "HOME" directory.
        viewModel = ViewModelProviders.of(
            activity!!,
            MainViewModel.Factory(activity!!.getDir("HOME", Context.MODE_PRIVATE).absolutePath)
        )[MainViewModel::class.java]
        // Runs only after viewModel is assigned, so overrides may use it.
        onViewModelReady()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: views are set up before observers and listeners touch them.
        initViews()
        observeData()
        setListeners()
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Get layout resource id for this fragment
     */
    abstract fun getLayoutResId(): Int

    /**
     * Init any views
     */
    abstract fun initViews()

    /**
     * Observe any data provided by [viewModel]
     */
    abstract fun observeData()

    /**
     * Add any listener to views.
     */
    abstract fun setListeners()

    /**
     * Called when [viewModel] is created
     */
    abstract fun onViewModelReady()

}

/**
 * The fragment's view, which must exist by now.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
