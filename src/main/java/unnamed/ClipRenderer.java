/*
 * Rasterizes a vector path into antialiased coverage and paints it through a Renderer. processPath
 * walks the PathIterator and flattens curves into line steps. Each point passes through
 * LineClipper against the clip box, and the clipped polylines are accumulated as cells in a
 * ScanlineBuffer. fillPath then closes and sorts the buffer, and fillSpans turns each row's cells
 * into drawPixel and drawRun calls. Coordinates are fixed point with 8 fractional bits, so screen
 * bounds are the target size shifted left by 8.
 */
package unnamed;

public final class ClipRenderer
{
    public final Renderer target;

    public ScanlineBuffer           scanBuffer;
    public LineClipper              clipper;
    public final AffineStack        pathState;

    /**
     * 1 selects even-odd filling in clampCoverage; any other value only folds the sign of the
     * winding coverage.
     */
    public int           fillMode;

    /**
     * Start of the current clipped contour; flushLine draws back to it, so each contour is closed
     * inside the clip box.
     */
    public int           startX;
    public int           startY;
    /**
     * Unclipped subpath start set by moveToPoint; flushPending sends it through the clipper to
     * close the subpath.
     */
    public int           penX;
    public int           penY;
    /**
     * Previous unclipped point and its clipper region code, the start of the next edge in
     * drawLineTo.
     */
    public int           lastX;
    public int           lastY;
    public int           lastRegion;

    /**
     * 0 before any point of the contour is plotted, 1 while a contour is open in scanBuffer, 2
     * after flushLine has closed it.
     */
    public int           state;
    public boolean       active;
    /**
     * When true, a new contour and closePath each first close the open contour back to its start.
     */
    public boolean       clipEnabled;

    public BezierStepper           quadStepper;
    public BezierCurve             cubicStepper;
    
    public ClipRenderer(Renderer renderer)
    {
        target = renderer;
        scanBuffer = new ScanlineBuffer();
        clipper = new LineClipper();
        pathState = new AffineStack();
        fillMode = 0;
        startX = 0;
        startY = 0;
        penX = 0;
        penY = 0;
        lastX = 0;
        lastY = 0;
        lastRegion = 0;
        state = 0;
        clipEnabled = true;
        quadStepper = new BezierStepper();
        cubicStepper = new BezierCurve();
        // Installs the full screen as the clip box and sets active, which routes every point
        // through the clipper.
        setClip(null);
    }

    private void reset()
    {
        scanBuffer.resetState();
        state = 0;
    }

    /**
     * The clip box is rebuilt after resizing because its limits are derived from the target's
     * width and height.
     */
    public final boolean setSize(int width, int height)
    {
        boolean flag = target.setSize(width, height);
        setClip(null);
        return flag;
    }
    
    public final void setFillColor(int i)
    {
        target.setFillColor(i);
    }

    public final void setStrokeColor(int i)
    {
        target.setStrokeColor(i);
    }

    public final void setToScreen(Bounds bounds)
    {
        // Target size is shifted into 8-bit subpixel units, e.g. width 100 gives right 25600.
        bounds.set(0, 0, target.width << 8, target.height << 8);
    }

    public final void clearRows(Bounds bounds)
    {
        // Widens the given rows to the full screen width before filling; top and bottom are kept.
        bounds.left = 0;
        bounds.right = target.width << 8;
        target.fillRegion(bounds);
    }
    
    public final void paintRegion(Bounds bounds)
    {
        target.paintRegion(bounds);
    }

    public final void drawPixels(int[] pixels, int offset, int scanLength, int x, int y, int width, int height)
    {
        target.drawPixels(pixels, offset, scanLength, x, y, width, height);
    }
    
    public final void setClip(Bounds bounds)
    {
        reset();
        active = true;
        LineClipper lineclip;
        int x0;
        int y0;
        int x1;
        int y1;
        if(bounds != null)
        {
            int left = bounds.left;
            int top = bounds.top;
            int right = bounds.right;
            int bottom = bounds.bottom;
            // Clamps each edge to the screen; a box that is empty after clamping is passed on as
            // it is.
            if(left < 0)
                left = 0;
            if(top < 0)
                top = 0;
            if(right > target.width << 8)
                right = target.width << 8;
            if(bottom > target.height << 8)
                bottom = target.height << 8;
            lineclip = clipper;
            x0 = left;
            y0 = top;
            x1 = right;
            y1 = bottom;
        } else
        {
            lineclip = clipper;
            x0 = 0;
            y0 = 0;
            x1 = target.width << 8;
            y1 = target.height << 8;
        }
        lineclip.setBounds(x0, y0, x1, y1);
    }

    /**
     * Starts a new contour in scanBuffer at an already clipped point, first closing the open one
     * when clipEnabled is set.
     */
    private void plotPoint(int x, int y)
    {
        if(clipEnabled)
        {
            if(state == 1)
                flushLine();
            startX = x;
            startY = y;
        }
        scanBuffer.startSegment(x, y);
        state = 1;
    }

    /**
     * Adds an edge from the buffer's last point; it is ignored until plotPoint has started a
     * contour.
     */
    private void plotLine(int x, int y)
    {
        if(state != 0)
        {
            scanBuffer.lineSegment(x, y);
            state = 1;
        }
    }
    
    /**
     * Closes the open contour with an edge back to startX, startY, and marks it closed so a second
     * call adds nothing.
     */
    private void flushLine()
    {
        if(state == 1)
        {
            scanBuffer.lineSegment(startX, startY);
            state = 2;
        }
    }

    private void drawLineTo(int x, int y)
    {
        // Region 0 means inside the clip box. When both ends share a region, an inside edge is
        // used unchanged and an edge lying wholly in one outside region adds nothing.
        int region = clipper.regionCode(x, y);
        if(lastRegion == region)
        {
            if(region == 0)
                if(state == 0)
                    plotPoint(x, y);
                else
                    plotLine(x, y);
        } else
        {
            // Otherwise clipOutput holds clipCount ints as x,y pairs; the first pair opens a
            // contour if none is open yet, e.g. for an edge entering the box from outside.
            int clipCount = clipper.clipLineToBounds(lastX, lastY, lastRegion, x, y, region);
            for(int idx = 0; idx < clipCount; idx += 2)
                if(state == 0)
                    plotPoint(clipper.clipOutput[idx], clipper.clipOutput[idx + 1]);
                else
                    plotLine(clipper.clipOutput[idx], clipper.clipOutput[idx + 1]);

        }
        // The unclipped end point is kept so the next edge is clipped from its true start.
        lastRegion = region;
        lastX = x;
        lastY = y;
    }

    private void moveToPoint(int x, int y)
    {
        if(active)
        {
            // dirty means the previous path was closed and sorted, so its cells are dropped before
            // a new path starts.
            if(scanBuffer.dirty)
                reset();
            if(state == 1 && clipEnabled)
                flushPending();
            lastX = penX = x;
            lastY = penY = y;
            state = 0;
            lastRegion = clipper.regionCode(x, y);
            // A start point outside the clip box is not plotted; drawLineTo opens the contour once
            // a later edge enters the box.
            if(lastRegion != 0)
                return;
        }
        plotPoint(x, y);
    }

    private void lineToPoint(int x, int y)
    {
        if(active)
            drawLineTo(x, y);
        else
            plotLine(x, y);
    }

    /**
     * Draws the closing edge from the last point back to the subpath start through the clipper,
     * then closes the clipped contour.
     */
    private void flushPending()
    {
        if(active)
            drawLineTo(penX, penY);
        flushLine();
    }
    
    /**
     * Turns accumulated cover and area into an alpha from 0 to 255; value >> 9 removes the area
     * scale. E.g. 256 << 9 gives 256, clamped to 255, and -128 << 9 gives 128. Even-odd mode folds
     * coverage modulo 512, so 512, two windings, gives 0 and 300 gives 212.
     */
    private int clampCoverage(int value)
    {
        int coverage;
        if((coverage = value >> 9) < 0)
            coverage = -coverage;
        if(fillMode == 1 && (coverage &= 0x1ff) > 256)
            coverage = 512 - coverage;
        if(coverage > 255)
            coverage = 255;
        return coverage;
    }

    private boolean fillPath(Bounds bounds)
    {
        if(closePath(bounds))
        {
            fillSpans();
            reset();
            return true;
        } else
        {
            return false;
        }
    }

    private boolean closePath(Bounds bounds)
    {
        // Returns false for a path that left no cells, so fillSpans never reads an empty buffer.
        if(scanBuffer.count == 0)
            return false;
        if(clipEnabled)
            flushPending();
        scanBuffer.closeSegment();
        // Grows bounds by the covered pixel box in subpixel units; maxX and maxY are inclusive
        // cells, hence the + 1.
        if(bounds != null)
            bounds.union(scanBuffer.minX << 8, scanBuffer.minY << 8, scanBuffer.maxX + 1 << 8, scanBuffer.maxY + 1 << 8);
        return true;
    }

    /**
     * Walks the sorted cells row by row. cover is a running sum along the row. A cell with area is
     * drawn as one partial pixel, and the gap up to the next cell in the same row becomes a run
     * whose alpha comes from cover alone. cover restarts at 0 on each new row.
     */
    private void fillSpans()
    {
        int[] buf = scanBuffer.buffer;
        int count = scanBuffer.count;

        int idx = 0;
        int key = buf[0] & 0xffff0000;
        short end;
        int start = end = (short)(buf[0] & 0xffff);
        int cover = 0;
        int area = 0;
        target.setRowY(buf[0] >> 16);
        do
        {
            
            int entry;
            // Accumulate all cells sharing the same row and column
            if(((entry = buf[idx + 0]) & 0xffff0000) == key && (end = (short)(entry & 0xffff)) == start)
            {
                // Cover is the top 10 bits, read signed by the arithmetic shift; area is 22 bits,
                // sign-extended by hand from bit 21.
                int cell = buf[idx + 1];
                cover += cell >> 22;
                area += (cell & 0x200000) != 0 ? cell & 0x3fffff | 0xffc00000 : cell & 0x3fffff;
                if((idx += 2) < count)
                    continue;
            }
            
            // A partial pixel uses cover minus its own area. E.g. cover 100 with area 25600, an
            // edge through the middle of the pixel, gives (51200 - 25600) >> 9 = 50, half of 100.
            if(area != 0)
            {
                int cov;
                if((cov = clampCoverage((cover << 9) - area)) != 0)
                    target.drawPixel(start, cov);
                start++;
            }
            
            int changed;
            int cov2;
            // A run is drawn only within the same row and only when the next cell lies beyond the
            // pixel just drawn.
            if((changed = (entry & 0xffff0000) != key ? 1 : 0) == 0 && end > start && (cov2 = clampCoverage(cover << 9)) != 0)
                target.drawRun(start, end - start, cov2);
            area = 0;
            start = end;
            if(changed != 0)
            {
                start = (short)(entry & 0xffff);
                key = entry & 0xffff0000;
                cover = 0;
                target.setRowY(entry >> 16);
            }
            
        } while(idx < count);
    }

    /**
     * Dispatches path ops until op 6: 0 moves, 1 draws a line, 2 and 3 are quadratic and cubic
     * curves, 4 and 5 are ignored, and any other op throws RuntimeException.
     */
    private void processPath(PathIterator path)
    {
        int op;
        while((op = path.nextOp()) != 6) 
            switch(op)
            {
            case 0:
                moveToPoint(path.x, path.y);
                break;

            case 1:
                lineToPoint(path.x, path.y);
                break;

            default:
                throw new RuntimeException();

            case 3:
                cubicStepper.init(path.x, path.y, path.x1, path.y1, path.x2, path.y2, path.x3, path.y3);
                // The first stepper op is skipped, and each later step up to op 4 is fed in as a
                // line point.
                cubicStepper.nextOp();
                while(cubicStepper.nextOp() != 4) 
                    lineToPoint(cubicStepper.outX, cubicStepper.outY);
                break;

            case 2:
                quadStepper.initCurve(path.x, path.y, path.x1, path.y1, path.x2, path.y2);
                quadStepper.nextOp();
                while(quadStepper.nextOp() != 4) 
                    lineToPoint(quadStepper.outX, quadStepper.outY);
                break;

            case 4:
            case 5:
                break;
            }
    }

    /**
     * Runs only when target.isVisible() returns false. The whole path is accumulated and filled,
     * bounds grow to its pixel box, and then target.draw() is called.
     */
    public final void render(PathIterator path, Bounds bounds, int x, int y)
    {
        if(!target.isVisible())
        {
            processPath(path);
            fillPath(bounds);
            target.draw();
        }
    }
}
