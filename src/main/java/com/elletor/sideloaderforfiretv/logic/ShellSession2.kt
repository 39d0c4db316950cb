package com.elletor.sideloaderforfiretv.logic

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * Output is read on one thread and handed to handleOutput through outputHandler. Commands are
 * queued in in_ and sent to the process by a second thread.
 */
open class ShellSession2(mTermFd: ParcelFileDescriptor, notifyUpdate: (String, Boolean) -> Unit) {

    /**
     * Handler of the writer thread; null until that thread has prepared its looper.
     */
    @Volatile private var writerHandler: Handler? = null

    @Volatile private var running: Boolean = false

    private val term: ParcelFileDescriptor = mTermFd
    private val notifyUpdate: (String, Boolean) -> Unit = notifyUpdate
    private val out: Buffer = Buffer()
    private val readBuffer = ByteArray(4096)
    private var resultOfCommand: StringBuilder = StringBuilder()
    private var prompt: String = ""

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this session, so
     * that thread must have one, and handleOutput runs there.
     */
    private val outputHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Output messages still queued after stop are dropped.
            if (!running) return
            when (msg.what) {
                HANDLE_PROCESS_OUTPUT -> handleOutput()
            }
        }
    }

    private val processIn: InputStream = ParcelFileDescriptor.AutoCloseInputStream(term)
    private val processOut: OutputStream = ParcelFileDescriptor.AutoCloseOutputStream(term)

    private val readerThread: Thread =
        ShellSessionReaderThread(processIn, out).apply { name = "ShellSession reader" }

    private val in_: Buffer = Buffer()

    private val writerThread: Thread =
        ShellSessionWriterThread(processOut, in_).apply { name = "ShellSession writer" }


    open fun start() {
        running = true

        readerThread.start()
        writerThread.start()
    }

    fun sendCommand(data: String) {
        try {
            val encoding = "UTF-8"
            val buffer = data.toByteArray(charset = charset(encoding))
            write(buffer, buffer.size)
        } catch (e: UnsupportedEncodingException) {
            // should never happen
        }

    }

    /**
     * Writes data to the process, and blocks until the data has been completely written.
     * @param data the array containing the binary data to write
     * @param len the number of bytes in the array to write
     */
    private fun write(data: ByteArray, len: Int) {
        var len = len
        var ofs = 0
        while (len > 0) {
            try {
                val written = in_.write(data, ofs, len)
                ofs += written
                len -= written
                // If the writer's handler does not exist yet, this notification is lost. The
                // writer's first writeInput call picks up what was queued before then.
                notifyWriter()

            } catch (e: InterruptedException) {
                return
            }
        }
    }

    /**
     * Notify the writer thread that there is more data in the input buffer.
     *
     *
     * Will do nothing if called before the writer thread has set up its handler.
     */
    private fun notifyWriter() {
        val localh = writerHandler ?: return
        localh.sendEmptyMessage(HANDLE_INPUTBUFFER_NOTIFY)
    }

    open fun stop() {
        running = false
        // HANDLE_STOP can only be sent once the writer thread has created its handler.
        if (writerHandler != null) {
            writerHandler!!.sendEmptyMessage(HANDLE_STOP)
        }
        try {
            term.close()
            processIn.close()
            processOut.close()
        } catch (e: IOException) {
            return
        } catch (npe: NullPointerException) {
            return
        }
    }

    private inner class ShellSessionReaderThread constructor(private val _in: InputStream, private val out: Buffer) : Thread() {
        private val buffer: ByteArray = ByteArray(4096)

        override fun run() {
            try {
                while (true) {
                    var bytesRead = _in.read(buffer)
                    if (bytesRead != -1) {
                        var ofs = 0
                        while (bytesRead > 0) {
                            val written = out.write(buffer, ofs, bytesRead)
                            ofs += written
                            bytesRead -= written
                            // One message is sent per chunk copied into out. Each message makes
                            // handleOutput read at most 4096 bytes.
                            outputHandler.sendMessage(outputHandler.obtainMessage(HANDLE_PROCESS_OUTPUT))
                        }
                    } else {
                        return
                    }
                }
            } catch (e: IOException) {
                return
            } catch (e: InterruptedException) {
            }

        }
    }

    /**
     * The first non-blank output is taken as the shell prompt; output that ends with
     * the prompt completes the result of a command.
     */
    private fun handleOutput() {
        val readSize = Math.min(out.bytesAvailable(), readBuffer.size)
        val read: Int
        try {
            read = out.read(readBuffer, 0, readSize)
        } catch (e: InterruptedException) {
            return
        }

        val str: String = String(readBuffer, 0, read, Charset.forName("utf-8"))

        // The first non-blank chunk becomes the prompt and is reported with true. Later chunks
        // build up until one ends with the prompt. For example, with prompt "$", the chunks "a\n"
        // and "b\n$" are reported together as "a\nb\n$" with false.
        if (str.isNotBlank() && prompt.isBlank()) {
            prompt = str.trim()
            notifyUpdate(prompt, true)
        } else {
            resultOfCommand.append(str)
            if (str.trim().endsWith(prompt)) {
                notifyUpdate(resultOfCommand.toString().trim(), false)
                resultOfCommand = StringBuilder()
            }
        }
    }


    private inner class ShellSessionWriterThread(private val processOut: OutputStream, private val in_: Buffer) : Thread() {

        private val buffer: ByteArray = ByteArray(4096)

        override fun run() {
            // The Looper must be prepared before WriterHandler is created, because Handler() binds
            // to the current thread's Looper.
            Looper.prepare()

            writerHandler = WriterHandler()

            writeInput()

            // A stop() that came before writerHandler was set could not quit this looper.
            if (running) Looper.loop()
        }

        /**
         * Write pending data in the input data buffer.
         *
         */
        private fun writeInput() {
            // Each call sends at most 4096 bytes. Anything left over waits for the next
            // HANDLE_INPUTBUFFER_NOTIFY.
            val pending = Math.min(in_.bytesAvailable(), buffer.size)

            if (pending == 0) return

            try {
                in_.read(buffer, 0, pending)
                processOut.write(buffer, 0, pending)
                processOut.flush()
            } catch (e: IOException) {
                e.printStackTrace();
            } catch (e: InterruptedException) {
                e.printStackTrace();
            }

        }

        @SuppressLint("HandlerLeak")
        private inner class WriterHandler : Handler() {

            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    HANDLE_INPUTBUFFER_NOTIFY -> writeInput()
                    // Quitting the Looper makes Looper.loop return, which ends the writer thread.
                    HANDLE_STOP -> Looper.myLooper()!!.quit()
                }
            }
        }
    }

    companion object {

        private const val HANDLE_PROCESS_OUTPUT = 1

        /**
         * Message sent to the writer handler when there is input data in the input buffer.
         */
        private const val HANDLE_INPUTBUFFER_NOTIFY = 2

        /**
         * Message sent to the writer handler when the session is being stopped.
         */
        private const val HANDLE_STOP = 3
    }
}
