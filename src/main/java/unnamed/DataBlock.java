package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataBlock {

    public int width;
    public int clipOffset;
    public byte[] data;

    public static DataBlock read(DataInputStream in) throws IOException {
        DataBlock block = new DataBlock();
        block.width = in.readInt();
        block.clipOffset = in.readInt();
        int size = in.readInt();
        // Negative sizes are rejected before allocating. width and clipOffset are not checked against
        // size.
        if (size < 0) {
            throw new IOException("invalid pixel data size: " + size);
        }
        block.data = new byte[size];
        // readFully throws EOFException if the stream ends before size bytes.
        in.readFully(block.data, 0, size);
        return block;
    }
}
