package unnamed;

/**
 * Renders multi-line text through a clip renderer, handling word wrapping
 * and per-glyph path drawing.
 */
public final class TextRenderer {

	/**
	 * Reused for every glyph; it shares the target's path state, so glyph loads and transform
	 * pushes act on the same stack.
	 */
	private PathDecoder glyph = new PathDecoder();
	public static CharMetrics font;

	public static void setFont(CharMetrics f) {
		font = f;
	}

	/**
	 * Renders a block of text within the specified bounds, applying
	 * word wrapping and the alignment given by the block.
	 *
	 * @param target the clip renderer to receive pixel data
	 * @param bounds the clipping region
	 * @param block  the decoded text instruction with alignment and layout parameters
	 * @param text   the string to render
	 */
	public final void renderText(ClipRenderer target, Bounds bounds, Instruction block, String text) {
		byte alignment = block.align;
		int savedDepth;
		// Scale against 0x10000, the unit scale used in the pushes below, so a font whose em is
		// equal to textSize draws at unit scale.
		int scaleX = FixedMath.divideWide(block.textSize << 8, font.em << 8);
		int maxLines = block.maxLines;
		// Wrap width is divided back into unscaled glyph units so findLineBreak can compare it
		// with raw advances sums.
		int wrapWidth = FixedMath.divideWide(block.wrapWidth, scaleX);
		int charCount = text.length();
		glyph.pathState = target.pathState;
		// Depth is restored at each line start and on exit, so per-glyph translations never build
		// up across lines or calls.
		savedDepth = target.pathState.depth;
		target.pathState.push(0, 0, scaleX, scaleX, 0, 0);

		// Alignment 1 shifts left by half the text width (<<7) and 3 by the full width (<<8): a
		// width of 40 gives -5120 and -10240.
		int shift = alignment == 1 ? -textWidth(text) << 7 : alignment == 3 ? -textWidth(text) << 8 : 0;
		if (shift != 0) {
			target.pathState.push(shift, 0, 0x10000, 0x10000, 0, 0);
		}

		target.setStrokeColor(block.color);
		int charIndex = 0;
		int lineNum = 0;
		int nextLineBreak = findLineBreak(text, 0, 0, maxLines, wrapWidth);
		while (charIndex < charCount) {
			boolean needNewLine = false;
			char ch;
			// A newline is consumed; at a wrap break the character is not consumed and is drawn
			// first on the next line.
			if ((ch = text.charAt(charIndex)) == '\n') {
				needNewLine = true;
				charIndex++;
				nextLineBreak = findLineBreak(text, charIndex, lineNum + 1, maxLines, wrapWidth);
			} else if (charIndex == nextLineBreak) {
				needNewLine = true;
				nextLineBreak = findLineBreak(text, charIndex, lineNum + 1, maxLines, wrapWidth);
			}

			if (!needNewLine) {
				charIndex++;
				int glyphIndex = font.glyphIndex(ch);
				// Spaces draw nothing but still advance by their width in advances.
				if (ch != ' ') {
					int glyphOffset = font.glyphOffsets[glyphIndex] & 0xffff;
					glyph.load(font.glyphData, glyphOffset);
					target.render(glyph, bounds, glyphOffset, block.offset);
				}
				target.pathState.translate(font.advances[glyphIndex] & 0xffff, 0);
			} else {
				lineNum++;
				// Once maxLines lines have been started, the rest of the text is dropped.
				if (lineNum >= maxLines) {
					break;
				}
				target.pathState.depth = savedDepth;
				target.pathState.push(0, 0, scaleX, scaleX, 0, 0);
				if (shift != 0) {
					target.pathState.push(shift, 0, 0x10000, 0x10000, 0, 0);
				}
				target.pathState.translate(0, (font.ascent + font.descent + font.leading << 8) * lineNum);
			}
		}

		target.pathState.depth = savedDepth;
	}

	/** Returns the pixel width of a string at 1x scale. */
	private static int textWidth(String s) {
		int w = 0;
		int i = 0;
		int len = s.length();
		while (i < len) {
			char c = s.charAt(i++);
			w += font.advances[font.glyphIndex(c)];
		}
		return w;
	}

	/**
	 * Finds the character index where a line should break based on pixel width.
	 * Scans forward accumulating glyph widths; when {@code maxWidth} is reached,
	 * breaks after the last space seen (spaces are ignored on the last line),
	 * or before the current character if there was none.
	 */
	private static int findLineBreak(String s, int startIdx, int lineNumber, int maxLines, int maxWidth) {
		int len = s.length();
		int widthAccum = 0;
		int i = startIdx;
		int lastBreakAt = 0;
		while (i < len) {
			char c = s.charAt(i++);
			int glyphIndex = font.glyphIndex(c);
			widthAccum += font.advances[glyphIndex];
			if (c == ' ' && lineNumber < maxLines - 1) {
				lastBreakAt = i;
			}
			if (widthAccum >= maxWidth) {
				if (lastBreakAt == 0) {
					// At least one character goes on each line, so a glyph wider than maxWidth
					// cannot stall the render loop. lastBreakAt is at least startIdx + 1 once set,
					// so 0 means no space was seen.
					return Math.max(i - 1, startIdx + 1);
				} else {
					return lastBreakAt;
				}
			}
		}

		return i;
	}
}
