package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataBlock {

    public int width;
    public int height;
    public byte[] pixels;

    public static DataBlock read(DataInputStream in) throws IOException {
        DataBlock block = new DataBlock();
        block.width = in.readInt();
        block.height = in.readInt();
        int size = in.readInt();
        // Negative sizes are rejected before allocating. width and height are not checked against
        // size.
        if (size < 0) {
            throw new IOException("invalid pixel data size: " + size);
        }
        block.pixels = new byte[size];
        // readFully throws EOFException if the stream ends before size bytes.
        in.readFully(block.pixels, 0, size);
        return block;
    }
}
