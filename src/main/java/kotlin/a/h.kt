package kotlin.a

open class h : g() {
    companion object {
        @JvmStatic
        fun <T> a(receiver: List<T>): List<T> {
            val size = receiver.size

            // Sizes 0 and 1 get replacement lists. From size 2 up, the caller's own list is
            // returned, so later changes to it show through.
            when (size) {
                0 -> {
                    val empty = r.a as List<T>
                    return empty
                }
                1 -> {
                    val single = f.a(receiver[0])
                    return single
                }
                else -> {
                    val list = receiver
                    return list
                }
            }
        }
    }
}
