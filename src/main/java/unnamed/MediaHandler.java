/*
 * Script command handler registered in slot 14 with base opcode 0xe0. Opcode 0xe0 pops an offset
 * and a byte array and pushes the decoded image. Opcode 0xe1 pops a byte array and a skip count
 * and installs the font read from the rest of the array as the text font.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Handles decoding of images and loading of fonts from byte arrays.
 */

public final class MediaHandler extends CommandHandlerBase {
    public static MediaHandler instance;

    public MediaHandler() {
        super(0xe0);
        ScriptInterpreter.handlers[14] = instance = this;
    }

    public ImageDecoder imageDecoder;

    /**
     * The offset is on top of the stack with the array beneath it, and the full array length is
     * passed as the length. A null array, a missing decoder or any exception from the decoder
     * pushes null instead of an image.
     */
    private void decodeImage(ScriptInterpreter interpreter) {
        int offset = interpreter.popInt();
        byte[] imageData = (byte[]) interpreter.popObject();
        PixelBuffer image = null;

        if (imageData != null) {
            try {
                if (imageDecoder != null)
                    image = imageDecoder.decode(imageData, offset, imageData.length);
            } catch (Exception e) {
            }
        }
        interpreter.pushObject(image);
    }

    /**
     * Pops in the opposite order to decodeImage, with the array on top and the skip count beneath
     * it, and pushes nothing. When reading fails, the current font is left as it was.
     */
    private static void loadFont(ScriptInterpreter interpreter) {
        byte[] fontData = (byte[]) interpreter.popObject();
        int skip = interpreter.popInt();

        ByteArrayInputStream bais = new ByteArrayInputStream(fontData);
        CharMetrics font = null;
        bais.skip(skip);

        try {
            font = CharMetrics.readFrom(new DataInputStream(bais));
            bais.close();
        } catch (IOException e) {
        }
        if (font != null) {
            TextRenderer.setFont(font);
        }
    }

    public final int dispatch(ScriptInterpreter interpreter, int opcode, int position) {
        // Offset 0 decodes an image and offset 1 loads a font. Other offsets do nothing, and
        // position is returned unchanged.
        int rel = opcode - baseOpcode;
        switch (rel) {
            case 0:
                decodeImage(interpreter);
                break;
            case 1:
                loadFont(interpreter);
                break;
        }
        return position;
    }
}
