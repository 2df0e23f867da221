/*
 * Copies a readable channel into a file channel, forces the file content to storage, and closes
 * both channels whether or not the copy succeeds.
 */
package o

import android.os.Build
import java.io.IOException
import java.nio.channels.Channels
import java.nio.channels.FileChannel
import java.nio.channels.ReadableByteChannel

@Throws(IOException::class)
fun copy(inChannel: ReadableByteChannel, outChannel: FileChannel) {
    try {
        // API level M and below copies through streams with a 4096-byte buffer; newer levels use
        // transferFrom from file position 0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            val input = Channels.newInputStream(inChannel)
            val output = Channels.newOutputStream(outChannel)
            val buffer = ByteArray(4096)
            while (true) {
                val read = input.read(buffer)
                if (read <= 0) {
                    break
                }
                output.write(buffer, 0, read)
            }
        } else {
            outChannel.transferFrom(inChannel, 0, Long.MAX_VALUE)
        }

        // false forces file content only, not metadata.
        outChannel.force(false)
    } finally {
        inChannel.close()
        outChannel.close()
    }
}
