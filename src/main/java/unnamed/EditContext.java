package unnamed;

/**
 * Visitor that tracks changed blocks in a bounds set, queues their pending
 * work and renders leaf blocks through the renderer.
 */

public final class EditContext extends SceneVisitor {
    public final ScriptInterpreter handler;
    public final ClipRenderer renderer;
    public final CommandQueue queue;
    public final Bounds history;
    public final Interpreter interpreter;
    public final Instruction textInstruction;
    public final TextRenderer textRenderer;
    public final ScaledImageRenderer imageRenderer;

    /**
     * Copy of a node's matrix taken before writing, used to detect changes.
     */

    public final int[] lastMatrix;

    /** Set by invalidate: the next frame draws every node afresh, so their bounds fit the new scale. */
    private boolean redrawAll;

    public EditContext(ClipRenderer _renderer, ScriptInterpreter _handler) {
        handler = _handler;
        renderer = _renderer;
        queue = new CommandQueue();
        history = new Bounds();
        interpreter = new Interpreter();
        textInstruction = new Instruction();
        textRenderer = new TextRenderer();
        imageRenderer = new ScaledImageRenderer();
        lastMatrix = new int[6];
    }

    public final Block createNode(byte[] buf, int offset, int fileRef) {
        return new LeafBlock(buf, offset, fileRef);
    }

    /**
     * Runs BlockWriter on the node's matrix and marks the node changed if
     * the matrix changed; returns BlockWriter's result.
     */

    public final int writeNode(Block node, int kind, byte[] buf, int pos) {
        // The matrix is copied before writing, so a change made by BlockWriter can be
        // detected.
        System.arraycopy(node.matrix, 0, lastMatrix, 0, 6);
        // Bit 3 (value 8) of kind picks the long form, and the low three bits are the
        // selector. Example: kind 0x0B uses writeLong with 3.
        int end = ((kind & 8) == 0) ?
                BlockWriter.writeShort(node, kind & 7, buf, pos) :
                BlockWriter.writeLong(node, kind & 7, buf, pos);

        if (!ArrayUtils.regionEquals(node.matrix, 0, lastMatrix, 0, 6))
            node.markChanged();
        return end;
    }

    public final void placed(Block node) {
        // A block that needs an update passes that up to its parents. Every block
        // started is marked changed.
        if (node.needsUpdate) {
            node.markNeedsUpdate();
        }
        node.markChanged();
        if (node instanceof RecordView) {
            RecordView block = (RecordView) node;
            if (block.placeScript != 0) {
                enqueue(block.data, block.placeScript, 0, block);
            }
        } else if (node instanceof LeafBlock && ((LeafBlock) node).url != null) {
            // A placed image leaf asks for its picture; it arrives through setImage.
            ResourceCache.instance.load((TaskQueue) handler.getLocal(1), HttpCommandHandler.instance.client,
                    MediaHandler.instance.imageDecoder, ((LeafBlock) node).url, (LeafBlock) node);
        }
    }

    public final void removed(Block block) {
        history.unionWith(block);
        if (block instanceof RecordView) {
            RecordView c = (RecordView) block;
            c.removeClips(this);
            if (c.removeScript != 0) {
                enqueue(c.data, c.removeScript, 0, c);
            }
        }
    }

    public final void update(Block block) {
        block.update(this);
    }

    public final void collect(Block block) {
        block.visit(history);
    }

    public final void draw(Block block) {
        // The first block of a frame is the root; marked changed, it passes that to every node.
        if (redrawAll) {
            redrawAll = false;
            block.changed = true;
        }
        // A changed block clears the clip, and one overlapping the collected bounds clips to them.
        // A block with childChanged keeps the clip. Any other block is skipped.
        if (block.changed) {
            renderer.setClip(null);
        } else
        if (block.overlapsWith(history)) {
            renderer.setClip(history);
        } else
        if (!block.childChanged) {
            return;
        }
        // A block's matrix applies only while sweep runs and is popped afterwards.
        renderer.pathState.readMatrix(block.matrix, 0);
        block.sweep(this);
        renderer.pathState.pop();
    }

    public final void begin() {
        renderer.clearRows(history);
    }

    public final void invalidate() {
        renderer.setToScreen(history);
        redrawAll = true;
    }

    /**
     * Draws the collected bounds, if any, and clears them.
     */

    public final void present() {
        if (!history.isEmpty()) {
            renderer.paintRegion(history);
            history.clear();
        }
    }

    /**
     * Append given data, position, and renderer to the end of the current queue.
     */

    public final void enqueue(byte[] buf, int off, int arg, Object r) {
        // Offset 0 means no work, so nothing is queued.
        if (off != 0)
            queue.add(buf, off, arg, r);
    }

    public final void enqueue(Runnable op) {
        if (op != null)
            queue.add(op);
    }

    public final void flushQueue() {
        queue.flush(handler);
    }

    public final void pushLeaf(LeafBlock key) {
        handler.pushObject(key);
        handler.setLocal(key.keyBytes, key.fileRef);
    }

    /**
     * Renders the key by code, text or scaled image, whichever it holds; a
     * changed key also has its bounds recomputed and recorded.
     */

    public final void renderLeaf(LeafBlock key) {
        // A changed key gets fresh bounds, is drawn against itself and recorded. Other keys are
        // drawn with a null target. Code comes first, then text with a label and nonzero style,
        // then an image.
        if (key.changed) {
            key.clearBounds();
            if (key.offset != 0) {
                interpreter.code = key.keyBytes;
                interpreter.execute(renderer, key, key.offset);
            } else if (key.label != null && key.style != 0) {
                textInstruction.decode(key.keyBytes, key.style);
                textRenderer.renderText(renderer, key, textInstruction, key.label);
            } else if (key.image != null) {
                ScaledImageRenderer.drawScaled(renderer, key, key.image, key.width, key.height);
            }
            history.unionWith(key);
            return;
        }
        if (key.offset != 0) {
            interpreter.code = key.keyBytes;
            interpreter.execute(renderer, null, key.offset);
            return;
        }
        if (key.label != null && key.style != 0) {
            textInstruction.decode(key.keyBytes, key.style);
            textRenderer.renderText(renderer, null, textInstruction, key.label);
            return;
        }
        if (key.image != null) {
            ScaledImageRenderer.drawScaled(renderer, null, key.image, key.width, key.height);
        }
    }
}
