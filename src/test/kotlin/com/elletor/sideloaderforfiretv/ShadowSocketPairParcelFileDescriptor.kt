/*
 * Makes ParcelFileDescriptor.createSocketPair return the two ends of a real connected Unix-domain
 * socket in Robolectric tests. Both overloads build the pair through a short-lived listening
 * socket on a temporary path. Each channel's FileDescriptor is then wrapped in a
 * ParcelFileDescriptor whose shadow keeps that channel and fd. getFileDescriptor and close use
 * these fields when they are set, and fall back to the default shadow for every other descriptor.
 */
package com.elletor.sideloaderforfiretv

import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowParcelFileDescriptor
import java.io.FileDescriptor
import java.io.FileInputStream
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files

/**
 * Robolectric stubs libcore's native Os.socketpair to a no-op, so createSocketPair() returns
 * two PFDs with invalid fds. This shadow makes a real connected AF_UNIX pair with JDK channels.
 * Needs --add-exports java.base/sun.nio.ch=ALL-UNNAMED (to read the channel's FileDescriptor).
 */
@Implements(ParcelFileDescriptor::class)
class ShadowSocketPairParcelFileDescriptor : ShadowParcelFileDescriptor() {
    /**
     * Null for any descriptor not made by createSocketPair, which sends close back to the default
     * behaviour.
     */
    private var channel: SocketChannel? = null
    private var socketFd: FileDescriptor? = null
    /**
     * Set on the first close, so a second close does nothing.
     */
    private var socketClosed = false

    companion object {
        @JvmStatic @Implementation
        fun createSocketPair(): Array<ParcelFileDescriptor> = createSocketPair(0)

        @JvmStatic @Implementation
        fun createSocketPair(@Suppress("UNUSED_PARAMETER") type: Int): Array<ParcelFileDescriptor> {
            val dir = Files.createTempDirectory("sockpair")
            val addr = UnixDomainSocketAddress.of(dir.resolve("s"))
            val a: SocketChannel
            val b: SocketChannel
            // use closes the listening socket after its one connection is accepted. The connect
            // succeeds before accept because the server queues it.
            ServerSocketChannel.open(StandardProtocolFamily.UNIX).use { server ->
                server.bind(addr)
                a = SocketChannel.open(addr)
                b = server.accept()
            }
            // The socket path is removed once both ends exist, since connected sockets no longer
            // need it.
            Files.deleteIfExists(dir.resolve("s")); Files.deleteIfExists(dir)
            return arrayOf(wrap(a), wrap(b))
        }

        private fun wrap(ch: SocketChannel): ParcelFileDescriptor {
            // The channel and the PFD share this one FileDescriptor object; it is not duplicated.
            val fd = Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD").invoke(ch) as FileDescriptor
            val pfd = ParcelFileDescriptor(fd)          // hidden ctor, present in android-all
            // Extract returns this shadow class because it is registered for ParcelFileDescriptor;
            // the fields set here tie the new PFD to its channel.
            val shadow = Shadow.extract<ShadowSocketPairParcelFileDescriptor>(pfd)
            shadow.channel = ch
            shadow.socketFd = fd
            return pfd
        }
    }

    @Implementation
    override fun getFileDescriptor(): FileDescriptor = socketFd ?: super.getFileDescriptor()

    /**
     * Like close() on a device (which signals threads blocked on the fd): shut the socket down
     * so blocked reads on both ends return, then close the fd through the JDK FileDescriptor.
     */
    @Implementation
    override fun close() {
        val ch = channel ?: return super.close()
        if (socketClosed) return
        socketClosed = true
        // Each step has its own try, so a failed shutdown still lets the fd be closed.
        try { ch.shutdownInput() } catch (e: Exception) { }
        try { ch.shutdownOutput() } catch (e: Exception) { }
        // Closing a stream on the fd releases the operating-system descriptor that both the
        // channel and the PFD use.
        try { FileInputStream(socketFd!!).close() } catch (e: Exception) { }
    }
}
