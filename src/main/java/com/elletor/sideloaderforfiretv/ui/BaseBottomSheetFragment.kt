package com.elletor.sideloaderforfiretv.ui

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elletor.sideloaderforfiretv.R
import io.reactivex.disposables.CompositeDisposable

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    private var viewCreated = false
    /**
     * Lazy, so the first use creates the CompositeDisposable, even if that first use is the clear()
     * call in onDestroyView().
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onInit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewCreated = true
        // attachToRoot is false, so container only supplies layout params and the view is not
        // added to it.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after the superclass call. The background is skipped if view is null or its parent
        // is not a View.
        super.onActivityCreated(savedInstanceState)
        (view?.parent as? View)?.setBackgroundResource(R.drawable.bg_rect_round_top)
    }

    override fun onDestroyView() {
        viewCreated = false
        compositeDisposable.clear()
        super.onDestroyView()
    }

    protected open fun onInit() {}
    abstract fun getLayoutResId(): Int

}
