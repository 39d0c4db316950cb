/*
 * Drives ShellSession2 over a socket pair: the session owns pair[0] while the test plays the shell
 * on pair[1], writing output there and reading what the session sends. Each callback lands in
 * updates as an output and flag pair.
 */
package com.elletor.sideloaderforfiretv

import android.os.ParcelFileDescriptor
import com.elletor.sideloaderforfiretv.logic.ShellSession2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShellSessionTest {

    @Test
    fun `the first output is the prompt, and later output is one result once the prompt comes back`() {
        val pair = ParcelFileDescriptor.createSocketPair()
        val updates = mutableListOf<Pair<String, Boolean>>()
        val session = ShellSession2(pair[0]) { output, status -> updates += output to status }
        session.start()
        val terminalOut = ParcelFileDescriptor.AutoCloseOutputStream(pair[1])
        fun shellWrites(text: String) {
            terminalOut.write(text.toByteArray())
            terminalOut.flush()
            settle(150)
        }

        shellWrites("$ ")
        assertEquals(listOf("$" to true), updates)
        // The ls reply comes in two writes; only the second, ending in a prompt, gives an update,
        // holding all text since the first prompt, trailing space dropped, flag false.
        shellWrites("ls \r\na.apk\n")
        assertEquals(1, updates.size)
        shellWrites("b.apk\n$ ")
        assertEquals("ls \r\na.apk\nb.apk\n$" to false, updates[1])

        // what the app sends reaches the shell's side as written
        session.sendCommand("adb version \r")
        val terminalIn = ParcelFileDescriptor.AutoCloseInputStream(pair[1])
        val sent = ByteArray(64)
        val count = terminalIn.read(sent)
        assertEquals("adb version \r", String(sent, 0, count))

        session.stop()
    }
}
