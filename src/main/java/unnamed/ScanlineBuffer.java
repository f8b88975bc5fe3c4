/*
 * Accumulates antialiased coverage of polyline edges, given in 8-bit fixed point, into pixel
 * cells. accumulateLine cuts each edge at row boundaries and accumulateSpan cuts it at column
 * boundaries. The current cell collects signed vertical cover and an area term, and moveTo stores
 * it as a packed pair whenever the edge moves into another cell. Calls go startSegment, then
 * lineSegment any number of times, then closeSegment, which sorts the pairs by their packed row
 * and column key; dirty marks a sorted buffer, and the next startSegment clears it.
 */
package unnamed;

public final class ScanlineBuffer {

    /**
     * Current cell column and row in pixel units, with its running cover and area.
     */
    public int lastX;
    public int lastY;
    public int cover;
    public int area;
    public int count;
    /**
     * Last edge end point in fixed point, where the next lineSegment starts.
     */
    public int startX;
    public int startY;

    /**
     * Pixel box of stored cells; X is updated for each stored cell, Y only after sorting.
     */
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public boolean dirty;
    /**
     * Pairs of ints: a row and column key, then cover and area packed together; count is the
     * number of ints in use.
     */
    public int[] buffer;

    ScanlineBuffer() {
        lastX = 0;
        lastY = 0;
        cover = 0;
        area = 0;
        count = 0;
        startX = 0;
        startY = 0;
        minX = 0x7fffffff;
        minY = 0x7fffffff;
        maxX = 0x80000001;
        maxY = 0x80000001;
        dirty = false;
        buffer = new int[2048];
        // Starts on a far-off cell with zero cover, so it is never stored and the first moveTo
        // just replaces it; growGrows the buffer to 4096 ints.
        setCell(32767, 32767, 0, 0);
        growBuffer();
    }

    private void setCell(int x, int y, int cx, int cy) {
        lastX = x;
        lastY = y;
        cover = cx;
        area = cy;
    }

    private void setCoverage(int cx, int cy) {
        cover = cx;
        area = cy;
    }

    private void addCoverage(int dx, int dy) {
        cover += dx;
        area += dy;
    }

    void resetState() {
        count = 0;
        minX = 0x7fffffff;
        minY = 0x7fffffff;
        maxX = 0x80000001;
        maxY = 0x80000001;
        dirty = false;
        setCell(32767, 32767, 0, 0);
    }

    /**
     * Returns false if the larger array cannot be allocated, keeping the old buffer.
     */
    private boolean growBuffer() {
        int[] grown = null;
        try {
            grown = new int[buffer.length + 2048];
        } catch (OutOfMemoryError e) {
            return false;
        }
        System.arraycopy(buffer, 0, grown, 0, buffer.length);
        buffer = grown;
        return true;
    }

    private void emitPoint() {
        // Cells with no cover and no area add nothing and are not stored; when the buffer is full
        // and cannot grow, the cell is dropped.
        if ((cover | area) == 0) {
            return;
        }
        if (count >= buffer.length && !growBuffer()) {
            return;
        }
        // Packed entry: row/column key, then cover (top 10 bits) and signed 22-bit area
        buffer[count + 0] = (lastY << 16) | (lastX & 0xffff);
        buffer[count + 1] = (cover << 22) | (area & 0x3fffff);
        count += 2;
        if (lastX < minX) {
            minX = lastX;
        }
        if (lastX > maxX) {
            maxX = lastX;
        }
    }

    /**
     * Stores the current cell only when the target cell differs, so consecutive pieces in one cell
     * keep adding up.
     */
    private void moveTo(int x, int y) {
        if (lastX != x || lastY != y) {
            emitPoint();
            setCell(x, y, 0, 0);
        }
    }

    /**
     * Adds one edge piece lying in a single row. x0 and x1 are fixed point; y0 and y1 are heights
     * within the row, 0 to 256. Area is cover times the sum of entry and exit x inside each cell,
     * twice the mean x.
     */
    private void accumulateSpan(int row, int x0, int y0, int x1, int y1) {
        int startCol = x0 >> 8;
        int endCol = x1 >> 8;
        if (y0 == y1) {
            moveTo(endCol, row);
            return;
        }
        int fracStart = x0 & 0xff;
        int fracEnd = x1 & 0xff;
        // Same column: e.g. x from 64 to 192 over dy 100 adds cover 100 and area 100 * 256.
        if (startCol == endCol) {
            int dy = y1 - y0;
            addCoverage(dy, dy * (fracStart + fracEnd));
            return;
        }
        // Across columns, vertical travel is split in proportion to horizontal travel. E.g. x0 64,
        // x1 320, dy 256: the first column gets (256 - 64) * 256 / 256 = 192 with exit x 256, area
        // 192 * 320, and the last column gets the remaining 64 with entry x 0, area 64 * 64.
        int num = (256 - fracStart) * (y1 - y0);
        int base = 256;
        int step = 1;
        int den;
        // Moving left, the first piece runs from fracStart to the cell's left edge, and each later
        // column is entered at x 256 instead of 0.
        if ((den = x1 - x0) < 0) {
            num = fracStart * (y1 - y0);
            base = 0;
            step = -1;
            den = -den;
        }
        int quot = num / den;
        int rem;
        // Floors the quotient for a negative numerator, so rem stays within 0 to den - 1.
        if ((rem = num % den) < 0) {
            quot--;
            rem += den;
        }
        addCoverage(quot, quot * (fracStart + base));
        int col = startCol + step;
        moveTo(col, row);
        int yCur = y0 + quot;
        if (col != endCol) {
            // Full columns each get total / den of the height, and err carries the remainder so
            // the pieces add up exactly to y1 - y0.
            int total = 256 * (quot + (y1 - yCur));
            int qStep = total / den;
            int rStep;
            if ((rStep = total % den) < 0) {
                qStep--;
                rStep += den;
            }
            int err = rem - den;
            while (col != endCol) {
                int stepQ = qStep;
                if ((err += rStep) >= 0) {
                    err -= den;
                    stepQ++;
                }
                addCoverage(stepQ, 256 * stepQ);
                yCur += stepQ;
                col += step;
                moveTo(col, row);
            }
        }
        // The last column takes whatever height is left, so rounding never loses cover.
        int rest = y1 - yCur;
        addCoverage(rest, rest * (fracEnd + (256 - base)));
    }

    /**
     * Cuts an edge at each row boundary and hands each piece to accumulateSpan, or handles a
     * vertical edge directly.
     */
    private void accumulateLine(int x0, int y0, int x1, int y1) {
        int startRow = y0 >> 8;
        int endRow = y1 >> 8;
        int fracY0 = y0 & 0xff;
        int fracY1 = y1 & 0xff;
        int dx = x1 - x0;
        int dy = y1 - y0;
        if (startRow == endRow) {
            accumulateSpan(startRow, x0, fracY0, x1, fracY1);
            return;
        }
        int step = 1;
        if (dx == 0) {
            // Vertical line: same column on every row
            int col = x0 >> 8;
            // frac2 is twice the x offset inside the column, the area weight for an edge whose
            // entry and exit x are equal.
            int frac2 = (x0 - (col << 8)) << 1;
            int base = 256;
            if (dy < 0) {
                base = 0;
                step = -1;
            }
            // Downward rows add positive cover and upward rows negative. E.g. from y 64 down to y
            // 600: 192 in row 0, 256 in row 1 and 88 in row 2.
            int firstSpan = base - fracY0;
            addCoverage(firstSpan, frac2 * firstSpan);
            int row = startRow + step;
            moveTo(col, row);
            int fullSpan = base + base - 256;
            int fullArea = frac2 * fullSpan;
            while (row != endRow) {
                // Each middle row's cell was just entered by moveTo with zero cover, so setting
                // equals adding.
                setCoverage(fullSpan, fullArea);
                row += step;
                moveTo(col, row);
            }
            int lastSpan = fracY1 - 256 + base;
            addCoverage(lastSpan, lastSpan * frac2);
            return;
        }
        // x travel to the first row boundary is (256 - fracY0) * dx / dy, or fracY0 * dx / -dy
        // going up, floored as in accumulateSpan.
        int num = (256 - fracY0) * dx;
        int base = 256;
        int den = dy;
        if (dy < 0) {
            num = fracY0 * dx;
            base = 0;
            step = -1;
            den = -dy;
        }
        int quot = num / den;
        int rem;
        if ((rem = num % den) < 0) {
            quot--;
            rem += den;
        }
        int xCur = x0 + quot;
        accumulateSpan(startRow, x0, fracY0, xCur, base);
        int row = startRow + step;
        moveTo(xCur >> 8, row);
        if (row != endRow) {
            // Full rows each advance x by 256 * dx / dy, with err spreading the remainder; each
            // row piece runs from one row edge, 256 - base, to the other, base.
            int total = 256 * dx;
            int qStep = total / den;
            int rStep;
            if ((rStep = total % den) < 0) {
                qStep--;
                rStep += den;
            }
            int err = rem - den;
            while (row != endRow) {
                int stepQ = qStep;
                if ((err += rStep) >= 0) {
                    err -= den;
                    stepQ++;
                }
                int xNext = xCur + stepQ;
                accumulateSpan(row, xCur, 256 - base, xNext, base);
                xCur = xNext;
                row += step;
                moveTo(xCur >> 8, row);
            }
        }
        // The last row runs from its entry edge to the true end point, so x ends exactly at x1.
        accumulateSpan(row, xCur, 256 - base, x1, fracY1);
    }

    /**
     * Opens a contour at a fixed-point position; a sorted buffer left by the previous close is
     * cleared first.
     */
    void startSegment(int x, int y) {
        if (dirty) {
            resetState();
        }
        moveTo(x >> 8, y >> 8);
        startX = x;
        startY = y;
    }

    /**
     * Adds the edge from the last point; clearing dirty lets the next closeSegment sort again.
     */
    void lineSegment(int x, int y) {
        accumulateLine(startX, startY, x, y);
        startX = x;
        startY = y;
        dirty = false;
    }

    /**
     * Sorts once per path: while dirty stays set, repeated calls do nothing.
     */
    void closeSegment() {
        if (!dirty) {
            sortAndCommit();
            dirty = true;
        }
    }

    private void sortAndCommit() {
        emitPoint();
        if (count == 0 || dirty) {
            return;
        }
        quickSort(buffer, 0, count);
        // After the sort, the first and last keys hold the smallest and largest rows.
        minY = buffer[0] >> 16;
        maxY = buffer[count - 2 + 0] >> 16;
    }

    // Sorts entries as pairs of ints, keyed by the first int of each pair
    private static void quickSort(int[] data, int start, int len) {
        // len and every index count ints, stepping by 2 to keep each key with its value; up to 6
        // pairs use insertion sort.
        if (len < 14) {
            for (int pos = start; pos < len + start; pos += 2) {
                for (int j = pos; j > start && data[j - 2] > data[j]; j -= 2) {
                    swapPair(data, j, j - 2);
                }
            }
            return;
        }
        long unused = 0L;
        int half = len >> 1;
        // The middle index is rounded down to an even offset, so it points at a key.
        int mid = start + (half - (half % 2));
        if (len > 14) {
            int lo = start;
            int hi = start + len - 2;
            // Above 40 pairs, the pivot is a median of three medians taken across the range.
            if (len > 80) {
                int eighth;
                int step = (eighth = len / 8) - (eighth % 2);
                lo = medianOf3(data, lo, lo + step, lo + 2 * step);
                mid = medianOf3(data, mid - step, mid, mid + step);
                hi = medianOf3(data, hi - 2 * step, hi - step, hi);
            }
            mid = medianOf3(data, lo, mid, hi);
        }
        // Three-way partition: keys equal to the pivot gather at both ends, below lt and above
        // eqHigh, and are then swapped into the middle, so only the strictly smaller and larger
        // parts recurse.
        int pivot = data[mid];
        int lt = start;
        int scan = start;
        int gt;
        int eqHigh = gt = start + len - 2;
        do {
            for (;;) {
                if (scan > gt || data[scan] > pivot) {
                    for (; gt >= scan && data[gt] >= pivot; gt -= 2) {
                        if (data[gt] == pivot) {
                            swapPair(data, gt, eqHigh);
                            eqHigh -= 2;
                        }
                    }
                    if (scan > gt) {
                        int end = start + len;
                        int min = Math.min(lt - start, scan - lt);
                        swapRange(data, start, scan - min, min);
                        int minHigh = Math.min(eqHigh - gt, end - eqHigh - 2);
                        swapRange(data, scan, end - minHigh, minHigh);
                        int lowLen;
                        // A part holding a single pair is already in place.
                        if ((lowLen = scan - lt) > 2) {
                            quickSort(data, start, lowLen);
                        }
                        int highLen;
                        if ((highLen = eqHigh - gt) > 2) {
                            quickSort(data, end - highLen, highLen);
                        }
                        return;
                    }
                    swapPair(data, scan, gt);
                    scan += 2;
                    gt -= 2;
                    break;
                }
                if (data[scan] == pivot) {
                    swapPair(data, lt, scan);
                    lt += 2;
                }
                scan += 2;
            }
        } while (true);
    }

    /**
     * Swaps a key and the value after it with another such pair.
     */
    private static void swapPair(int[] data, int first, int second) {
        int tmp = data[first];
        data[first] = data[second];
        data[second] = tmp;
        int tmp2 = data[++first];
        data[first] = data[++second];
        data[second] = tmp2;
    }

    private static void swapRange(int[] data, int from, int to, int len) {
        for (int k = 0; k < len; k += 2) {
            swapPair(data, from + k, to + k);
        }
    }

    /**
     * Returns whichever of the three indexes holds the median key.
     */
    private static int medianOf3(int[] data, int lo, int mid, int hi) {
        if (data[lo] < data[mid]) {
            if (data[mid] < data[hi]) {
                return mid;
            }
            if (data[lo] < data[hi]) {
                return hi;
            }
            return lo;
        }
        if (data[mid] > data[hi]) {
            return mid;
        }
        if (data[lo] > data[hi]) {
            return hi;
        }
        return lo;
    }
}
