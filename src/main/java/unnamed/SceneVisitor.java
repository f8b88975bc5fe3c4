package unnamed;

/**
 * Frame driver's view of the scene: creates leaves, applies transforms, tracks placed and removed
 * blocks, draws and queues scripts. EditContext is the implementation.
 */
public abstract class SceneVisitor
{
    public abstract Block createNode(byte[] buf, int offset, int fileRef);

    public abstract int writeNode(Block node, int kind, byte[] buf, int pos);

    /** A block was placed in a slot. */
    public abstract void placed(Block node);

    /** A block was removed from its slot. */
    public abstract void removed(Block node);

    /** Runs a block's update (frame commands). */
    public abstract void update(Block block);

    /** Collects the old bounds of changed blocks. */
    public abstract void collect(Block block);

    /** Draws a block if it is changed or lies in the collected bounds. */
    public abstract void draw(Block block);

    /** Clears the collected bounds on the surface. */
    public abstract void begin();

    /** Marks the whole surface for a repaint. */
    public abstract void invalidate();

    /** Presents the collected bounds and empties them. */
    public abstract void present();

    public abstract void enqueue(byte[] buf, int off, int arg, Object target);

    public abstract void enqueue(Runnable op);

    public abstract void flushQueue();

    public abstract void renderLeaf(LeafBlock key);
}
