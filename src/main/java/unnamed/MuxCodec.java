/*
 * Codec interface: writes a header, transcodes input to output, checks type bytes and reports
 * header size.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;

public interface MuxCodec {
	byte encodeHeader(DataOutput output);

	byte transcode(DataInput input, DataOutput output);

	boolean isKnownType(byte type);

	int headerSize();
}
