/*
 * Stand-in for the tweet composer kit (not served here): show() opens the web tweet-compose page
 * with the text and the URL.
 */
package com.twitter.sdk.android.tweetcomposer

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.URL

class TweetComposer {

    class Builder(private val context: Context) {
        private var text = ""
        private var url: URL? = null

        fun text(text: String): Builder {
            this.text = text
            return this
        }

        fun url(url: URL): Builder {
            this.url = url
            return this
        }

        /**
         * Always the web page; the kit's show() first tries the installed Twitter app.
         */
        fun show() {
            val uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", text)
                    .appendQueryParameter("url", url?.toString() ?: "")
                    .build()
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
