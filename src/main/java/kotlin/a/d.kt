package kotlin.a

import java.util.Arrays

open class d : c() {
    companion object {
        @JvmStatic
        fun <T> a(receiver: Array<out T>): List<T> {
            // The returned list has a fixed size, so add and remove throw
            // UnsupportedOperationException.
            return Arrays.asList(*receiver)
        }
    }
}
