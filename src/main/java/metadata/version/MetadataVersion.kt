package metadata.version

import h3.a_2
import java.io.DataInputStream
import java.io.InputStream

/**
 * A version made of int numbers, which can be read from a stream.
 */
class MetadataVersion(vararg numbers: Int) : a_2(*numbers) {

    companion object {
        /**
         * The version 1.0.7.
         */
        @JvmField
        val CURRENT = MetadataVersion(1, 0, 7)

        /**
         * Reads the count of numbers, followed by the numbers themselves.
         */
        fun read(stream: InputStream): MetadataVersion {
            val data = DataInputStream(stream)
            // The first int is the count. A count of zero or less gives an empty range and so an
            // empty version. Ints are read big-endian.
            val versions = (1..data.readInt()).map { data.readInt() }
            return MetadataVersion(*versions.toIntArray())
        }
    }
}
