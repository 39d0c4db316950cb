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
     * Lazy, so the first use creates the CompositeDisposable, even if that first use is the c()
     * call in i().
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    override fun a(savedInstanceState: Bundle?) {
        super.a(savedInstanceState)
        onInit()
    }

    override fun a(inflater: LayoutInflater, container: ViewGroup?): View? {
        viewCreated = true
        // attachToRoot is false, so container only supplies layout params and the view is not
        // added to it.
        return inflater.inflate(layoutResId, container, false)
    }

    override fun e(savedInstanceState: Bundle?) {
        // Runs after the superclass call. The background is skipped if s() is null or its parent
        // is not a View.
        super.e(savedInstanceState)
        (s()?.parent as? View)?.setBackgroundResource(R.drawable.bg_rect_round_top)
    }

    override fun i() {
        viewCreated = false
        compositeDisposable.c()
        super.i()
    }

    protected open fun onInit() {}
    abstract val layoutResId: Int

}
