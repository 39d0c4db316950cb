/*
 * A ring buffer guarded by one lock. head marks the oldest byte and stored the count, so free
 * space begins at (head + stored) mod size. read and write each call notifyAll after a transfer,
 * which wakes the side waiting on the other condition.
 */
package com.elletor.sideloaderforfiretv.logic

/**
 * Blocking byte queue between ShellSession2's threads: write waits while the queue is full and
 * returns how many bytes it took; read waits while it is empty (unless len is 0) and returns how
 * many bytes it gave.
 */
class Buffer(size: Int = 4096) {
    private val buf = ByteArray(size)
    private var head = 0
    private var stored = 0
    private val lock = Object()

    fun bytesAvailable(): Int = synchronized(lock) { stored }

    @Throws(InterruptedException::class)
    fun read(dst: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        synchronized(lock) {
            // Waits only until at least one byte is present, so a call may return fewer than len
            // bytes.
            while (stored == 0) lock.wait()
            var n = 0
            while (n < len && stored > 0) {
                // Each chunk stops at the array end so one copy never wraps. With size 4096, head
                // 4000, stored 200 and len 300, it copies 96 bytes and then 104 from index 0, 200
                // in all.
                val chunk = minOf(len - n, stored, buf.size - head)
                System.arraycopy(buf, head, dst, off + n, chunk)
                head = (head + chunk) % buf.size
                stored -= chunk
                n += chunk
            }
            lock.notifyAll()
            return n
        }
    }

    @Throws(InterruptedException::class)
    fun write(src: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        synchronized(lock) {
            while (stored == buf.size) lock.wait()
            var n = 0
            while (n < len && stored < buf.size) {
                // tail is where the next byte goes. With head 4000 it is 4050 for stored 50, and
                // (4000 + 200) % 4096 = 104 for stored 200.
                val tail = (head + stored) % buf.size
                val chunk = minOf(len - n, buf.size - stored, buf.size - tail)
                System.arraycopy(src, off + n, buf, tail, chunk)
                stored += chunk
                n += chunk
            }
            lock.notifyAll()
            return n
        }
    }
}
