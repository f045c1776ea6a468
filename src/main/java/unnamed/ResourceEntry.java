/*
 * Reads one entry as an interned UTF name, then an unsigned-byte kind; on IOException it returns
 * whatever fields were already read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class ResourceEntry {
	String name;
	short kind;

	static ResourceEntry readEntry(DataInputStream stream) {
		ResourceEntry entry = new ResourceEntry();
		try {
			entry.name = stream.readUTF().intern();
			entry.kind = (short) stream.readUnsignedByte();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return entry;
	}
}
