package unnamed;

/**
 * Object a script hands to the field opcodes 78 (int) and 79 (object); pushField writes the
 * field's value(s) to the stack at sp and returns the new stack depth.
 */
public interface FieldReader
{
    int pushField(int field, int[] stack, int sp);

    int pushField(int field, Object[] stack, int sp);
}
