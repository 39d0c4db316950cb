/*
 * Mutable record of a found device. Only the exact state "device" counts as ready, and port stays
 * 0 until it is set.
 */
package com.elletor.sideloaderforfiretv.model

class Device(
        var ip: String,
        var state: String,
        var name: String = "",
        var model: String = "") {

    var port = 0

    /**
     * Check if this device is in the "device" state
     *
     * @return true if [state] is "device"
     */
    fun isDevice(): Boolean {
        return state == "device"
    }

    override fun toString(): String {
        return "Found device with ip: $ip and state: $state"
    }
}
