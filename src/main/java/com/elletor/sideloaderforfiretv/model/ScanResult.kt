/*
 * Fixed scan result row where every field has a default, with checked true and enabled false.
 */
package com.elletor.sideloaderforfiretv.model

class ScanResult(
        val appName: String = "",
        val packageName: String = "",
        val ip: String = "",
        val checked: Boolean = true,
        val result: String = "",
        val enabled: Boolean = false
)
