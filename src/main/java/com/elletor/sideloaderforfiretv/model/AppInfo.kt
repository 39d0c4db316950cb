/*
 * Fixed description of an installed app: label, package name, APK path, icon and a size already
 * formatted as text. Ordering uses String.compareTo on the name, which is case-sensitive, so "Zoo"
 * sorts before "apple".
 */
package com.elletor.sideloaderforfiretv.model

import android.graphics.drawable.Drawable

class AppInfo(
        val name: String,
        /**
         * Get the package name of this application.
         *
         * @return the name of the package
         */
        val packageName: String,
        /**
         * Retrieve the path to this application's .apk file.
         *
         * @return the path to the APK file on disk
         */
        val sourceDir: String,
        /**
         * Get the icon used for this application.
         *
         * @return a Drawable
         */
        val icon: Drawable,
        /**
         * Get the size used for this application.
         *
         * @return a String
         */
        val size: String
) : Comparable<AppInfo> {

    override fun compareTo(other: AppInfo): Int {
        return name.compareTo(other.name)
    }
}
