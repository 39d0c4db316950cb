package kotlin.a

open class p : o() {
    companion object {
        @JvmStatic
        fun <T> a(receiver: Collection<T>): List<T> {
            // This is always a new list, so later changes to receiver don't reach it.
            return ArrayList(receiver)
        }

        @JvmStatic
        fun <T, C : MutableCollection<in T>> a(receiver: Iterable<T>, destination: C): C {
            val iterator = receiver.iterator()
            while (iterator.hasNext()) {
                destination.add(iterator.next())
            }
            return destination
        }
    }
}
