package kotlin.a

open class i : h() {
    companion object {
        @JvmStatic
        fun <T> a(receiver: Iterable<T>): Int {
            val collection = receiver
            var size: Int
            // For iterables that aren't a Collection, the result is 10, not their element count.
            if (collection is Collection<*>) {
                size = (receiver as Collection<T>).size
            } else {
                // default size for iterables that are not collections
                size = 10
            }
            return size
        }
    }
}
