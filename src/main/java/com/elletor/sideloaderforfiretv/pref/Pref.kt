/*
 * Holds app settings as Kotpref delegated properties: each private store declares a typed
 * preference with its default, and a public var reads and writes through it.
 */
package com.elletor.sideloaderforfiretv.pref

import com.chibatching.kotpref.KotprefModel

object Pref : KotprefModel() {
    private val rateStore = booleanPref()
    /**
     * Unlike the other flags, firstOpen reads as true until something writes false.
     */
    private val firstOpenStore = booleanPref(true)
    private val suggestStore = booleanPref()
    private val suggestEnableStore = booleanPref()
    private val versionCodeStore = intPref()
    private val prevIpStore = stringPref("")

    var rated by rateStore

    var firstOpen by firstOpenStore

    var isSuggest by suggestStore

    var suggestEnable by suggestEnableStore

    var versionCode by versionCodeStore

    /**
     * One-way helper. It only ever writes true to rated.
     */
    fun setRated() {
        rated = true
    }

    var prevIp by prevIpStore
}
