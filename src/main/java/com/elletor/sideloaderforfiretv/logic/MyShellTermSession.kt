/*
 * Connects a local shell process to ShellSession2 through a socket pair. The session owns pair[0],
 * and this class drives pair[1] with two daemon threads. pumpInput reads what the session writes,
 * echoes it back and forwards it to the shell's stdin. pumpOutput copies the shell's merged output
 * to the same end, and writeTerm keeps the two threads' writes apart. start runs before write, and
 * stop ends the session, then the socket end, then the process.
 */
package com.elletor.sideloaderforfiretv.logic

import android.os.ParcelFileDescriptor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.thread

/**
 * The interactive shell that runs the adb commands: `sh` from PATH, with HOME and the working
 * directory set to homePath and stderr merged. ShellSession2 gets one end of a socket pair; the
 * other end plays the terminal: what is written is echoed back (a CR shown as CR LF) and reaches
 * the shell with each CR turned into LF.
 */
class MyShellTermSession private constructor(
        private val initialCommand: String,
        private val homePath: String,
        notifyUpdate: (String, Boolean) -> Unit,
        pair: Array<ParcelFileDescriptor>)
    : ShellSession2(pair[0], notifyUpdate) {

    constructor(initialCommand: String, homePath: String, notifyUpdate: (String, Boolean) -> Unit)
            : this(initialCommand, homePath, notifyUpdate, ParcelFileDescriptor.createSocketPair())

    /**
     * termIn and termOut wrap the same descriptor, so closing termSide ends the socket end for
     * both streams.
     */
    private val termSide = pair[1]
    private val termIn: InputStream = ParcelFileDescriptor.AutoCloseInputStream(termSide)
    private val termOut: OutputStream = ParcelFileDescriptor.AutoCloseOutputStream(termSide)
    private var process: Process? = null

    /**
     * Starts the shell; its first prompt reaches notifyUpdate with true. initialCommand, if any,
     * is queued before every other command.
     */
    override fun start() {
        // +m: no job control, so no "can't access tty" line comes before the first prompt.
        val builder = ProcessBuilder("sh", "-i", "+m").redirectErrorStream(true)
        builder.environment()["HOME"] = homePath
        // A missing home directory leaves the current process's working directory in place, while
        // HOME is set either way.
        if (File(homePath).isDirectory) builder.directory(File(homePath))
        val shell = builder.start()
        process = shell
        // Daemon threads, so a pump blocked on a read does not keep the process alive.
        thread(isDaemon = true, name = "MyShellTermSession-in") { pumpInput(shell.outputStream) }
        thread(isDaemon = true, name = "MyShellTermSession-out") { pumpOutput(shell.inputStream) }
        super.start()
        // The trailing CR passes through pumpInput, which turns it into LF so the shell runs the
        // line.
        if (initialCommand.isNotBlank()) write("$initialCommand\r")
    }

    fun write(data: String) = sendCommand(data)

    /**
     * Ends the threads, the terminal and the shell. An interactive shell ignores SIGTERM, so it
     * is killed.
     */
    override fun stop() {
        super.stop()
        try {
            // pumpOutput closes termSide when the shell's output ends, so it may already be closed
            // here; the IOException is ignored for that reason.
            termSide.close()
        } catch (e: IOException) {
        }
        process?.destroyForcibly()
    }

    fun close() = stop()

    private fun writeTerm(bytes: ByteArray, len: Int) {
        // Both the echo from pumpInput and the output from pumpOutput land here, and the lock
        // keeps one thread's chunk from interleaving with the other's.
        synchronized(termOut) {
            termOut.write(bytes, 0, len)
            termOut.flush()
        }
    }

    /** Terminal to shell: echo what is typed, and hand it on with CR as LF. */
    private fun pumpInput(shellIn: OutputStream) {
        val buffer = ByteArray(4096)
        try {
            while (true) {
                val n = termIn.read(buffer)
                if (n < 0) break
                // The 16 extra bytes leave room for CR LF pairs, which take two bytes for one; the
                // stream grows if more are needed.
                val echo = ByteArrayOutputStream(n + 16)
                for (i in 0 until n) {
                    // Both CR and LF become LF for the shell and CR LF for the echo. Typing "ls\r"
                    // sends "ls\n" to the shell and echoes "ls\r\n".
                    if (buffer[i] == CR || buffer[i] == LF) {
                        buffer[i] = LF
                        echo.write(CR.toInt())
                        echo.write(LF.toInt())
                    } else {
                        echo.write(buffer[i].toInt())
                    }
                }
                writeTerm(echo.toByteArray(), echo.size())
                // buffer was changed in place, one byte for one, so n still counts the converted
                // bytes.
                shellIn.write(buffer, 0, n)
                shellIn.flush()
            }
        } catch (e: IOException) {
        } finally {
            try {
                // Closing stdin, whether the terminal ended or failed, gives the shell end of
                // input.
                shellIn.close()
            } catch (e: IOException) {
            }
        }
    }

    /** Shell (stdout and stderr) to terminal; the shell's end closes the terminal. */
    private fun pumpOutput(shellOut: InputStream) {
        val buffer = ByteArray(4096)
        try {
            while (true) {
                val n = shellOut.read(buffer)
                if (n < 0) break
                writeTerm(buffer, n)
            }
        } catch (e: IOException) {
        } finally {
            try {
                // When the shell's output ends, the terminal end closes, so the session side sees
                // end of stream.
                termSide.close()
            } catch (e: IOException) {
            }
        }
    }

    private companion object {
        const val CR: Byte = 13
        const val LF: Byte = 10
    }
}
