package unnamed;

/**
 * A leaf of the scene: vector shape code, a text or an image. offset is the shape code (see
 * Interpreter) in keyBytes, 0 for none. fileRef is the offset in keyBytes of a descriptor, 0 for
 * none: kind byte 1 = text, followed by an opcode-4 text instruction (14 bytes) and the text as a
 * u16 length and bytes; kind 2 = image, followed by u16 box width, u16 box height (local pixels)
 * and the image URL as a u16 length and bytes.
 */
public final class LeafBlock extends Block
{
    public final byte[] keyBytes;
    public final int offset;
    public final int fileRef;

    /** Text and the offset of its opcode-4 instruction in keyBytes (0 = no text). */
    public String label;
    public int style;

    /** Image URL, image and its box. */
    public String url;
    public PixelBuffer image;
    public int width, height;

    public LeafBlock(byte[] buf, int offset, int fileRef)
    {
        this.keyBytes = buf;
        this.offset = offset;
        this.fileRef = fileRef;
        reset();
        if (fileRef != 0)
        {
            int kind = buf[fileRef];
            if (kind == 1)
            {
                style = fileRef + 1;
                int text = style + 14;
                label = new String(buf, text + 2, ByteCodec.readUnsignedShort(buf, text));
            }
            else if (kind == 2)
            {
                width = ByteCodec.readUnsignedShort(buf, fileRef + 1);
                height = ByteCodec.readUnsignedShort(buf, fileRef + 3);
                // ResourceCache matches urls by identity, so equal urls share one interned String.
                url = new String(buf, fileRef + 7, ByteCodec.readUnsignedShort(buf, fileRef + 5)).intern();
            }
        }
    }

    public final boolean equals(Object o)
    {
        if (o instanceof LeafBlock)
        {
            LeafBlock other = (LeafBlock) o;
            return keyBytes == other.keyBytes && offset == other.offset && fileRef == other.fileRef
                && ArrayUtils.regionEquals(matrix, 0, other.matrix, 0, 6);
        }
        return false;
    }

    /** Empties the bounds; the next draw fills them. */
    public final void clearBounds()
    {
        clear();
    }

    /** Takes a delivered image (the box defaults to its size) and queues a redraw. */
    public final void setImage(PixelBuffer image)
    {
        this.image = image;
        if (image != null && width == 0)
        {
            width = image.getWidth();
            height = image.getHeight();
        }
        markChanged();
    }

    public final void update(SceneVisitor h)
    {
        needsUpdate = false;
    }

    public final void sweep(SceneVisitor h)
    {
        h.renderLeaf(this);
        changed = false;
    }
}
