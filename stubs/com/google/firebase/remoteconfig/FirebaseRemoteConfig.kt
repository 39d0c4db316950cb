/*
 * Stand-in for Firebase Remote Config (not served here). The server's part is a properties file,
 * remote_config.properties in the app's files folder: fetch() reads it and fails when it is not
 * there; activateFetched() makes what was fetched win over the defaults.
 */
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.io.FileNotFoundException
import java.util.Properties

class FirebaseRemoteConfig private constructor(private val app: Context) {

    private var defaults: Map<String, Any> = emptyMap()
    private var fetched: Properties? = null
    private val active = Properties()
    private var settings: FirebaseRemoteConfigSettings? = null

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    fun setDefaults(defaults: Map<String, Any>) {
        this.defaults = defaults
    }

    /**
     * The task is already complete when returned, as the file is read at once; Firebase's fetch
     * completes later, over the network.
     */
    fun fetch(): Task<Void> {
        val source = TaskCompletionSource<Void>()
        val file = File(app.filesDir, FILE_NAME)
        if (file.isFile) {
            fetched = Properties().apply { file.inputStream().use { load(it) } }
            source.setResult(null)
        } else {
            source.setException(FileNotFoundException(file.path))
        }
        return source.task
    }

    fun activateFetched(): Boolean {
        val values = fetched ?: return false
        active.putAll(values)
        fetched = null
        return true
    }

    fun getString(key: String): String = active.getProperty(key) ?: defaults[key]?.toString() ?: ""

    /**
     * Only "true", any case, is true here; Firebase also takes 1, yes or on.
     */
    fun getBoolean(key: String): Boolean = getString(key).toBoolean()

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    companion object {
        const val FILE_NAME = "remote_config.properties"
        private var instance: FirebaseRemoteConfig? = null

        /**
         * One instance for each run of the app (its Application object).
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
            return instance?.takeIf { it.app === app } ?: FirebaseRemoteConfig(app).also { instance = it }
        }
    }
}
