/*
 * Tests one row against a list of comparisons joined by boolean connectives. Each term reads
 * column indexes[i] of a ByteRow through its RowLayout and compares it with expected[i] using the
 * operator code ops[i]. flags holds one connective between each pair of neighboring terms.
 */
package unnamed;

public final class ConditionMatcher
{
    private final boolean[] flags;
    private final byte[]    ops;
    private final int[]     expected;
    private final int[]     indexes;

    public ConditionMatcher(boolean[] flags, byte[] ops, int[] expected, int[] indexes)
    {
        this.flags    = flags;
        this.ops      = ops;
        this.expected = expected;
        this.indexes  = indexes;
    }

    public final boolean matches(Object object)
    {
        ByteRow record = (ByteRow) object;
        int     length   = expected.length;
        int     flagCount  = flags.length;
        int flagIndex   = 0;
        boolean  matched    = false;

        // Terms combine left to right with no precedence: a true flag acts as OR and a false flag
        // as AND. For terms A, B, C with flags [true, false], the result is (A or B) and C. When A
        // holds, B is skipped and C alone decides. No terms gives false.
        for (int i = 0; i < length;)
        {
            int column = indexes[i];

            int rawValue = RowLayout.readValue(
                record.layout.descriptors[column],
                record.layout.offsets[column],
                record.data);

            // expected[i] is compareOp's left operand, so op 2 tests expected[i] < column value.
            matched |= compareOp(ops[i], expected[i], rawValue);

            // Once the flags run out, the last term has been read, so the result stands.
            if (flagIndex >= flagCount)
            {
                break;
            }

            i++;

            if (matched)
            {
                while (flagIndex < flagCount)
                {
                    if (!flags[flagIndex++])
                    {
                        matched = false;
                        break;
                    }

                    i++;
                }
            }
            else
            {
                if (!flags[flagIndex++])
                {
                    break;
                }
            }
        }

        return matched;
    }

    private static boolean compareOp(byte op, int expected, int actual)
    {
        switch (op)
        {
            case 0: return expected == actual;  // =
            case 1: return expected != actual;  // !=
            case 2: return expected <  actual;  // <
            case 3: return expected <= actual;  // <=
            case 4: return expected >  actual;  // >
            case 5: return expected >= actual;  // >=

            default: return false;
        }
    }
}
