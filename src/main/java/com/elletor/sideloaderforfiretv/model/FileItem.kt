/*
 * File carrying an icon and a package name, whose ordering puts directories before regular files
 * and treats every other pair as equal.
 */
package com.elletor.sideloaderforfiretv.model

import java.io.File

/**
 * @param path path of the file
 * @param icon icon of the file
 */
class FileItem(path: String, val icon: Any, val packageName: String) : File(path), Comparable<File> {

    override fun compareTo(other: File): Int {
        if (isDirectory && other.isFile)
            return -1
        else if (isFile && other.isDirectory)
            return 1

        return 0
    }
}
