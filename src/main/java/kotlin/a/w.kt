package kotlin.a

import kotlin.e_2

open class w : v() {
    companion object {
        @JvmStatic
        fun <K, V> a(receiver: MutableMap<in K, in V>, pairs: Array<out e_2<out K, out V>>) {
            val length = pairs.size
            var index = 0
            // Pairs are put in array order, so a later duplicate key overwrites an earlier one.
            while (index < length) {
                val entry = pairs[index]
                receiver.put(entry.a, entry.b)
                index = index + 1
            }
        }
    }
}
