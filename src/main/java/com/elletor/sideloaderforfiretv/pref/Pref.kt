package com.elletor.sideloaderforfiretv.pref

import com.b.a.a.c
import com.b.a.a.d
import com.b.a.b

/**
 * Only firstOpenStore is built with true. The other flag stores take no argument.
 */
object Pref : b() {
    private val rateStore = a()
    private val firstOpenStore = a(true)
    private val suggestStore = a()
    private val suggestEnableStore = a()
    private val versionCodeStore = c()
    private val prevIpStore = d("")

    var isRate by rateStore

    var isFirstOpen by firstOpenStore

    var isSuggest by suggestStore

    var isSuggestEnable by suggestEnableStore

    var currentVersionCode by versionCodeStore

    /**
     * One-way helper. It only ever writes true to isRate.
     */
    fun setRated() {
        isRate = true
    }

    var prevIp by prevIpStore
}
