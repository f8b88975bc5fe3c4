package unnamed;

/**
 * Visitor that tracks changed blocks in a bounds set, queues their pending
 * work and renders cache keys through the owner.
 */

public final class EditContext extends Visitor2 {
    public final ScriptInterpreter handler;
    public final ClipRenderer owner;
    public final CommandQueue queue;
    public final Bounds history;
    public final Interpreter pending;
    public final EncodedBlock spanBuilder;
    public final TextRenderer spanSink;
    public final ScaledImageRenderer rangeTracker;

    /**
     * Copy of a node's counters taken before encoding, used to detect changes.
     */

    public final int[] lastCounters;

    /** Set by finish: the next frame draws every node afresh, so their bounds fit the new scale. */
    private boolean redrawAll;

    public EditContext(ClipRenderer _owner, ScriptInterpreter _handler) {
        handler = _handler;
        owner = _owner;
        queue = new CommandQueue();
        history = new Bounds();
        pending = new Interpreter();
        spanBuilder = new EncodedBlock();
        spanSink = new TextRenderer();
        rangeTracker = new ScaledImageRenderer();
        lastCounters = new int[6];
    }

    public final Block createNode(byte[] buf, int offset, int off) {
        return new CacheKey(buf, offset, off);
    }

    /**
     * Runs the block codec on the node's counters and marks the node removed if
     * the counters changed; returns the codec's result.
     */

    public final int writeNode(Block node, int uid, byte[] buf, int skip) {
        // The counters are copied before encoding, so a change made by the encoder can be
        // detected.
        System.arraycopy(node.counters, 0, lastCounters, 0, 6);
        // Bit 8 of uid picks the long encoding, and the low three bits are the selector. Example:
        // uid 0x0B uses encodeLong with 3.
        int lenUsed = ((uid & 8) == 0) ?
                BlockWriter.encodeShort(node, uid & 7, buf, skip) :
                BlockWriter.encodeLong(node, uid & 7, buf, skip);

        if (!ArrayUtils.regionEquals(node.counters, 0, lastCounters, 0, 6))
            node.markRemoved();
        return lenUsed;
    }

    public final void visitStart(Block node) {
        // A dirty block passes its dirty state down the chain. Every block started is marked
        // removed.
        if (node.flagA) {
            node.markDirty();
        }
        node.markRemoved();
        if (node instanceof RecordView) {
            RecordView block = (RecordView) node;
            if (block.outputRef != 0) {
                enqueue(block.data, block.outputRef, 0, block);
            }
        } else if (node instanceof CacheKey && ((CacheKey) node).url != null) {
            // A placed image key asks for its picture; it arrives through setFont.
            ResourceCache.instance.load((TaskQueue) handler.getLocal(1), HttpCommandHandler.instance.client,
                    MediaHandler.instance.imageDecoder, ((CacheKey) node).url, (CacheKey) node);
        }
    }

    public final void visitEnd(Block block) {
        history.unionWith(block);
        if (block instanceof RecordView) {
            RecordView c = (RecordView) block;
            c.removeNodes(this);
            if (c.extraRef != 0) {
                enqueue(c.data, c.extraRef, 0, c);
            }
        }
    }

    public final void visitLeaf(Block block) {
        block.update(this);
    }

    public final void visitBranch(Block block) {
        block.visit(history);
    }

    public final void visitSkip(Block block) {
        // The first block of a frame is the root; marked removed, it passes that to every node.
        if (redrawAll) {
            redrawAll = false;
            block.flagC = true;
        }
        // A removed block clears the clip, and one overlapping the collected bounds clips to them.
        // A block with flagD keeps the clip. Any other block is skipped.
        if (block.flagC) {
            owner.setClip(null);
        } else
        if (block.overlapsWith(history)) {
            owner.setClip(history);
        } else
        if (!block.flagD) {
            return;
        }
        // Block counters apply only while sweep runs and are popped afterwards.
        owner.pathState.readMatrix(block.counters, 0);
        block.sweep(this);
        owner.pathState.pop();
    }

    public final void begin() {
        owner.copyBounds(history);
    }

    public final void finish() {
        owner.drawBounds(history);
        redrawAll = true;
    }

    /**
     * Draws the collected bounds, if any, and clears them.
     */

    public final void reset() {
        if (!history.isEmpty()) {
            owner.drawSpan(history);
            history.clear();
        }
    }

    /**
     * Append given data, position, and renderer to the end of the current queue.
     */

    public final void enqueue(byte[] buf, int off, int len, Object r) {
        // Offset 0 means no work, so nothing is queued.
        if (off != 0)
            queue.add(buf, off, len, r);
    }

    public final void enqueue(Runnable op) {
        if (op != null)
            queue.add(op);
    }

    public final void flushQueue() {
        queue.flush(handler);
    }

    public final void pushKey(CacheKey key) {
        handler.pushObject(key);
        handler.setLocal(key.keyBytes, key.fileRef);
    }

    /**
     * Renders the key by code, text or scaled image, whichever it holds; a
     * removed key also has its bounds recomputed and recorded.
     */

    public final void renderKey(CacheKey key) {
        // A removed key gets fresh bounds, is drawn against itself and recorded. Other keys are
        // drawn with a null target. Code comes first, then text with a label and nonzero style,
        // then an image.
        if (key.flagC) {
            key.computeBounds();
            if (key.offset != 0) {
                pending.code = key.keyBytes;
                pending.execute(owner, key, key.offset);
            } else if (key.label != null && key.style != 0) {
                spanBuilder.decode(key.keyBytes, key.style);
                spanSink.renderText(owner, key, spanBuilder, key.label);
            } else if (key.font != null) {
                ScaledImageRenderer.drawScaled(owner, key, key.font, key.width, key.height);
            }
            history.unionWith(key);
            return;
        }
        if (key.offset != 0) {
            pending.code = key.keyBytes;
            pending.execute(owner, null, key.offset);
            return;
        }
        if (key.label != null && key.style != 0) {
            spanBuilder.decode(key.keyBytes, key.style);
            spanSink.renderText(owner, null, spanBuilder, key.label);
            return;
        }
        if (key.font != null) {
            ScaledImageRenderer.drawScaled(owner, null, key.font, key.width, key.height);
        }
    }
}
