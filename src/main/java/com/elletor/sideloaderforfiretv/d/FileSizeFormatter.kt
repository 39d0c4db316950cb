/*
 * Converts byte counts to kilobytes, megabytes or gigabytes at 1024 per step, keeping at most one
 * decimal digit: 1,572,864 bytes formats as "1.5" megabytes.
 */
package com.elletor.sideloaderforfiretv.d

import java.text.DecimalFormat

object FileSizeFormatter {
    fun formatGigabytes(bytes: Long): String {
        return DecimalFormat("##.#").format(bytes / 1024f / 1024f / 1024f)
    }

    fun formatMegabytes(bytes: Long): String {
        return DecimalFormat("##.#").format(bytes / 1024f / 1024f)
    }

    fun formatKilobytes(bytes: Long): String {
        return DecimalFormat("##.#").format(bytes / 1024f)
    }
}
