/*
 * Plays a frame-based command stream stored in a byte array and keeps the child blocks it produces
 * in numbered slots. reset parses the header at offset, which holds the delta table length, frame
 * count, slot count and typed script entries, and puts deltaPos and commandPos at frame 0. seek
 * walks the delta table to move commandPos to another frame, and update runs that frame's commands
 * through runFrame, which places, replaces or clears children and enqueues scripts through the
 * SceneVisitor, then updates dirty children. visit gathers changed bounds, and sweep draws the
 * children.
 */
package unnamed;

public final class RecordView extends Block {
    /**
     * Set from a type-0 header entry; when nonzero, runFrame enqueues it with argument 0 for a
     * newly created nested record.
     */
    public int createScript;
    /** Start of this record in data. */
    public final int offset;
    /** Child slots; the initial count is read from the header. */
    private Block[] children;
    /** Number of frames; the cursor wraps modulo this. */
    private final int frameCount;

    /** Values read from the header's typed entries. */
    public int placeScript;
    /**
     * Type code 2, while type 1 fills placeScript; readEntries skips the value of any other type.
     */
    public int removeScript;

    /**
     * Current frame; seek stores target % frameCount here.
     */
    public int cursor;

    /**
     * Shared with every nested RecordView that runFrame creates, each reading its own header at
     * another offset.
     */
    public final byte[] data;

    /**
     * Position in the delta table of the next frame's delta; seek reads forward from it and
     * backward from just before it.
     */
    private int deltaPos;
    /**
     * Start of the current frame's commands.
     */
    private int commandPos;

    /**
     * frameCount is final, so it is read here; reset parses the rest of the header.
     */
    public RecordView(byte[] d, int off) {
        this.offset = off;
        this.data = d;
        this.frameCount = readFrameCount();
        this.needsUpdate = true;
        reset();
    }

    /**
     * Equal when both views sit at the same data offset and frame and their first six matrix
     * values match; setChild uses this to keep an existing child in place of an equal new one.
     */
    public final boolean equals(Object o) {
        if (o == null) return false;
        if (o instanceof RecordView) {
            RecordView other = (RecordView) o;
            if (offset == other.offset && cursor == other.cursor) {
                if (ArrayUtils.regionEquals(matrix, 0, other.matrix, 0, 6)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * From offset, the header holds three bytes not read here, a 3-byte delta table length at +3,
     * a 2-byte frame count at +6, the slot count at +8 and the entry count at +9. Each entry
     * follows as one type byte and a 4-byte int.
     */
    private int readDeltaTableLength() {
        return ByteCodec.readUnsignedMedium(data, offset + 3);
    }

    private int readFrameCount() {
        return ByteCodec.readUnsignedShort(data, offset + 3 + 3);
    }

    private int readChildCount() {
        return data[offset + 3 + 3 + 2] & 0xFF;
    }

    private int readEntryCount() {
        return data[offset + 3 + 3 + 2 + 1] & 0xFF;
    }

    private void readEntries() {
        int pos = offset + 3 + 3 + 2 + 1;
        int count = data[pos++] & 0xFF;

        while (count-- > 0) {
            byte typeField = data[pos++];
            int value = ByteCodec.readInt(data, pos);
            switch (typeField) {
                case 0:
                    createScript = value;
                    break;
                case 1:
                    placeScript = value;
                    break;
                case 2:
                    removeScript = value;
                    break;
            }

            // Each entry advances four bytes, whatever its type.
            pos += 4;
        }
    }

    /**
     * Returns to frame 0: the child array is replaced by an empty one of the header's slot count,
     * the script entries are reread, deltaPos goes just past the entries and commandPos past the
     * delta table. Two entries give deltaPos = offset + 10 + 2 * 5 = offset + 20.
     */
    public final void reset() {
        super.reset();

        this.children = new Block[readChildCount()];
        cursor = 0;
        readEntries();
        deltaPos = offset + 3 + 3 + 2 + 1 + 1 + readEntryCount() * (1 + 4);
        commandPos = deltaPos + readDeltaTableLength();
        needsUpdate = true;
    }

    public final void update(SceneVisitor ctx) {
        if (needsUpdate) runFrame(ctx);
        if (childNeedsUpdate) {
            int kcnt = children.length;
            // Cleared before the loop and set again if a child is still dirty after its update, so
            // it stays on for the next call.
            childNeedsUpdate = false;
            for (int i = 0; i < kcnt; i++) {
                Block c;
                if ((c = children[i]) != null) {
                    if (c.needsUpdate || c.childNeedsUpdate) {
                        ctx.update(c);
                        if (c.needsUpdate || c.childNeedsUpdate) childNeedsUpdate = true;
                    }
                }
            }
        }
    }

    /**
     * A changed block adds its own bounds; otherwise only changed children are added, and children
     * with changed descendants are visited in turn.
     */
    public final void visit(Bounds b) {
        if (changed) {
            b.unionWith(this);
        } else if (childChanged) {
            int cnt = children.length;
            int i = 0;
            while (i < cnt) {
                Block c;
                if ((c = children[i]) != null) {
                    if (c.changed) {
                        b.unionWith(c);
                    } else if (c.childChanged) {
                        c.visit(b);
                    }
                }
                i++;
            }
        }
    }

    public final void sweep(SceneVisitor ctx) {
        int cnt = children.length;
        clear();
        for (int i = 0; i < cnt; i++) {
            Block c;
            if ((c = children[i]) != null) {
                // A change here is passed to each child before it is drawn; since the loop reads
                // changed, both flags are reset only after it.
                if (changed) c.changed = true;
                ctx.draw(c);
                unionWith(c);
            }
        }
        changed = false;
        childChanged = false;
    }

    public final void markClean() {
        needsUpdate = false;
    }


    /**
     * Reaches frame target % frameCount by walking the delta table from the current frame, forward
     * or backward, summing each delta into commandPos. Frame 0 is taken straight from the header.
     */
    public final void seek(int logicalFrame) {
        int target = logicalFrame;
        // a value with high bits set is a signed step relative to the cursor
        if (0 != (logicalFrame & 0xFFFF_0000)) {
            // The cast keeps the sign: 0xFFFF steps back one frame and 0x0002 forward two.
            target = cursor + ((short) (logicalFrame & 0xFFFF));
        }

        if (target % frameCount == cursor) {
            return;
        }

        markNeedsUpdate();

        if (target % frameCount == 0) {
            deltaPos = offset + 3 + 3 + 2 + 1 + 1 + readEntryCount() * (1 + 4);
            commandPos = deltaPos + readDeltaTableLength();
        } else if (cursor < target % frameCount) {
            // frame deltas take one byte, or two 7-bit bytes when the high bit is set
            while (cursor++ < target % frameCount) {
                int step = data[deltaPos++] & 0xFF;
                // The bytes 0x81 0x05 give a step of (1 << 7) | 5 = 133.
                if (step >= 128) step = (((step & 0x7F) << 7) | (data[deltaPos++] & 0x7F));

                commandPos += step;
            }
        } else {
            while (cursor-- > target % frameCount) {
                // Going back, the byte before deltaPos holds the low 7 bits and the one before it
                // the high bits. A byte of 128 or more is taken as half a pair, so backward seeks
                // need the high bit on both bytes of a two-byte delta.
                int step = data[--deltaPos] & 0xFF;
                if (step >= 128) step = (((step & 0x7F)) | ((data[--deltaPos] & 0x7F) << 7));

                commandPos -= step;
            }
        }

        // Both loops leave cursor one step past the target through the post-increment or
        // post-decrement, so it is set here.
        cursor = target % frameCount;
    }

    /**
     * setChild passes slot + 1, so a 2-slot array asked for slot 4 becomes 2 + 5 = 7 slots.
     */
    private static Block[] growChildren(Block[] old, int needed) {
        Block[] fresh = new Block[old.length + needed];
        System.arraycopy(old, 0, fresh, 0, old.length);
        return fresh;
    }

    /**
     * If the slot holds an equal block, the new one is dropped and nothing is reported. Otherwise
     * the old block is reported removed, and the new one gets this as parent and is reported
     * placed.
     */
    public final void setChild(SceneVisitor ctx, Block elem, int slot) {
        if (slot >= children.length) children = growChildren(children, slot + 1);
        Block prev;
        if ((prev = children[slot]) != null) {
            if (prev.equals(elem)) return;
            ctx.removed(prev);
        }

        elem.parent = this;
        children[slot] = elem;
        ctx.placed(elem);
    }

    /**
     * Only children that are RecordView instances are reported and cleared; other blocks stay.
     */
    public final void removeClips(SceneVisitor ctx) {
        int cnt = children.length;
        Block node;
        for (int i = 0; i < cnt; i++) {
            if (((node = children[i]) != null) && node instanceof RecordView) {
                ctx.removed(node);
                children[i] = null;
            }
        }
    }

    /**
     * slot must be below children.length here, unlike childAt, which returns null past the end.
     */
    public final void clearChild(SceneVisitor ctx, int slot) {
        if (children[slot] != null) {
            ctx.removed(children[slot]);
            children[slot] = null;
        }
    }

    public final Block childAt(int slot) {
        if (slot < children.length) return children[slot];
        return null;
    }

    /**
     * At the last frame, cursor + 1 gives target % frameCount == 0, so seek rewinds to frame 0.
     */
    private void advance() {
        seek(cursor + 1);
    }

    /** Runs the command stream at the current frame position. */
    private void runFrame(SceneVisitor ctx) {
        Block node;

        // Reads from a copy, so commandPos itself moves only when advance seeks.
        int start = commandPos;
        loop1:
        for (; ;) {
            final byte insn;
            // The low four bits pick the command, and insn >>> 4 on the sign-extended byte gives
            // its flags.
            switch ((insn = data[start++]) & 0xF) {
                case 1: {
                    int slot = data[start++] & 0xFF;
                    int flags = insn >>> 4;
                    switch (flags) {
                        case 0: {
                            int objOffset = ByteCodec.readUnsignedMedium(data, start);
                            start += 3;
                            node = ctx.createNode(data, objOffset, 0);
                            break;
                        }
                        case 1: {
                            int fileRef = ByteCodec.readInt(data, start);
                            start += 4;
                            node = ctx.createNode(data, 0, fileRef);
                            break;
                        }
                        case 2: {
                            int objOffset = ByteCodec.readUnsignedMedium(data, start);
                            start += 3;
                            int fileRef = ByteCodec.readInt(data, start);
                            start += 4;
                            node = ctx.createNode(data, objOffset, fileRef);
                            break;
                        }
                        // A nested record over the same data; its create script, if nonzero, is
                        // enqueued before the node is placed.
                        case 3: {
                            int objOffset = ByteCodec.readUnsignedMedium(data, start);
                            node = new RecordView(data, objOffset);
                            start += 3;
                            if (((RecordView) node).createScript != 0) {
                                ctx.enqueue(((RecordView) node).data, ((RecordView) node).createScript, 0, node);
                            }
                            break;
                        }
                        // Any other flags skip to the next command, having consumed only the
                        // opcode and slot bytes.
                        default:
                            continue loop1;
                    }

                    setChild(ctx, node, slot);
                    break;
                }
                // Ends the frame and moves to the next, as opcode 0 does.
                case 3:
                    advance();
                    return;
                case 2: {
                    int slot = data[start++] & 0xFF;
                    clearChild(ctx, slot);
                    break;
                }
                // Two 4-byte ints, script then argument, enqueued against this record.
                case 5: {
                    int script = ByteCodec.readInt(data, start);
                    start += 4;
                    int arg = ByteCodec.readInt(data, start);
                    start += 4;
                    ctx.enqueue(data, script, arg, this);
                    break;
                }
                case 0:
                    advance();
                    return;
                case 4:
                    // two operand bytes are skipped
                    start++;
                    start++;
                    break;
                // Stops without advancing and clears needsUpdate, so update runs no frame until
                // the flag is set again.
                case 6:
                    markClean();
                    return;
                case 7: {
                    int slot = data[start++] & 0xFF;
                    int flags = insn >>> 4;
                    // writeNode returns where reading resumes, so the visitor decides how many
                    // operand bytes follow.
                    start = ctx.writeNode(children[slot], flags, data, start);
                    break;
                }
                // Opcodes 8 to 15 throw.
                default:
                    throw new RuntimeException();
            }
        }
    }
}
