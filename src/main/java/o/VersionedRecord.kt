/*
 * Versioned record that reads its base fields, then its version 1 and version 2 fields as the
 * stored version allows.
 */
package o

import org.simpleframework.xml.Root

@Root(strict = false)
class VersionedRecord : StorableBase() {

	override fun readObject(version: Int, reader: ByteReader) {
		readBaseFields(version, reader)
		// Version 0 data holds only base fields; writeObject always writes every group, matching
		// getVersion's 2.
		if(version > 0) {
			readVersion1Fields(reader)
		}
		if(version >= 2) {
			readVersion2Fields(reader)
		}
	}

	override fun writeObject(writer: ByteWriter) {
		writeBaseFields(writer)
		writeVersion1Fields(writer)
		writeVersion2Fields(writer)
	}

	override fun toString(): String {
		return super.toString() + ")"
	}

    override fun getVersion(): Int {
        return 2
    }
}
