/*
 * Executes a byte array as bytecode from a given position: execute reads one opcode byte at a time
 * and dispatches it to a small private method that pops operands from and pushes results onto the
 * int stack, the call stack or the object stack, returning the next position when it reads inline
 * operands or jumps. The code array doubles as writable memory through writeCursor and popped
 * addresses, and reserveCode may swap in a larger array, which execute returns. Opcodes without
 * their own case go to the static handlers table by high nibble. The static clockOffset is shared
 * by all instances and shifts the calendars they push.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stack-based bytecode interpreter with an int stack, a call stack and an object stack.
 */
public final class ScriptInterpreter {
   /**
    * Replaced by each execute call and possibly by a larger array in reserveCode, so the array
    * execute returns is the one that reflects growth and stores.
    */
   public byte[] code;
   /**
    * Next write position for storeByte, storeShort, storeInt and reserveCode, and the value opcode
    * 51 pushes; neither reset nor execute clears it.
    */
   public int writeCursor = 0;
   /**
    * Indexed by ints popped from the int stack; setLocal grows it on demand, but getLocal and
    * loadLocal do not, so reading past its end throws.
    */
   public Object[] locals;
   /**
    * Fixed at 32 entries with no bounds checks; an overflow or underflow throws, which ends
    * execute. A long takes two entries.
    */
   public int[] intStack = new int[32];
   /**
    * Holds return positions, values moved by saveToCallStack and loop counter and limit pairs;
    * fixed at 32 entries.
    */
   public final int[] callStack;
   /**
    * Fixed at 16 entries; most popping operations null the vacated slot so finished values are not
    * kept reachable.
    */
   public final Object[] objStack;
   public int intSp = 0;
   public int callSp = 0;
   public int objSp = 0;
   /**
    * Sixteen slots, one per high nibble of an opcode byte, consulted by the default branch of
    * execute.
    */
   public static final ExtensionHandler[] handlers;
   /**
    * Used only by opcode 63; while null that opcode just skips one byte.
    */
   public static ExtensionHandler fallbackHandler;
   /**
    * Milliseconds added to the device clock in pushCalendar; static, so every interpreter sees the
    * same value, and it is set by adjustClock or by calendar field -3.
    */
   private static long clockOffset;

   public ScriptInterpreter() {
      this.callStack = new int[32];
      this.objStack = new Object[16];
      this.locals = new Object[24];
   }

   /**
    * Clears the stack depths only. Locals, writeCursor and the static clock offset keep their
    * values.
    */
   public final void reset() {
      this.objSp = 0;
      this.callSp = 0;
      this.intSp = 0;
   }

   /**
    * Called from the static block only after handlers and fallbackHandler are assigned, so code
    * run by these constructors finds the table already allocated.
    */
   private static void registerHandlers() {
      new OpcodeHandler();
      new DbCommandHandler();
      new PlayerHandler();
      new ColorModule();
      new TimeModule();
      new HttpCommandHandler();
      new MediaHandler();
   }

   /**
    * Writes the static offset, so it changes the clock for every instance, not just this one.
    */
   public final void adjustClock(long offset) {
      clockOffset = offset;
   }

   private String readString(int offset) {
      byte[] bytes = this.code;
      int first = bytes[offset] & 255;
      int length;
      int headerSize;
      // A set high bit marks a one-byte length, otherwise the length takes two bytes
      if((first & 128) == 128) {
         length = first & 127;
         headerSize = 1;
      } else {
         length = first << 8 | bytes[offset + 1] & 255;
         headerSize = 2;
      }

      // Uses the platform default charset; a header byte 0x85 gives the 5 bytes at offset + 1,
      // while header bytes 0x01 0x2C give the 300 bytes at offset + 2.
      return new String(bytes, offset + headerSize, length);
   }

   public final void pushObject(Object value) {
      // No bounds check: a seventeenth entry throws and ends execute.
      this.objStack[this.objSp++] = value;
   }

   public final Object popObject() {
      Object[] stack;
      Object value = (stack = this.objStack)[--this.objSp];
      // Clears the slot so the stack holds no reference to the popped value.
      stack[this.objSp] = null;
      return value;
   }

   public final void setLocal(Object value, int index) {
      if(index >= this.locals.length) {
         // Asks ArrayUtils for a size of index + 1, so writing index 30 into 24 locals requests 31
         // slots.
         this.locals = ArrayUtils.resizeObjects(this.locals, index + 1);
      }

      this.locals[index] = value;
   }

   public final Object getLocal(int index) {
      return this.locals[index];
   }

   public final void pushInt(int value) {
      this.intStack[this.intSp++] = value;
   }

   public final int popInt() {
      return this.intStack[--this.intSp];
   }

   private void pushTrue() {
      this.intStack[this.intSp++] = 1;
   }

   private void pushFalse() {
      this.intStack[this.intSp++] = 0;
   }

   private void pushWriteCursor() {
      this.intStack[this.intSp++] = this.writeCursor;
   }

   // Pushes the offset of an inline string and returns the position after it
   private int pushStringRef(int offset) {
      byte[] bytes = this.code;
      this.pushInt(offset);
      int first = bytes[offset] & 255;
      int length;
      int headerSize;
      if((first & 128) == 128) {
         length = first & 127;
         headerSize = 1;
      } else {
         length = first << 8 | bytes[offset + 1] & 255;
         headerSize = 2;
      }

      // For header byte 0x85 at offset 10 this returns 10 + 5 + 1 = 16, the byte after the string.
      return offset + length + headerSize;
   }

   private void pushCalendar() {
      Calendar calendar = Calendar.getInstance();
      // Offsets of one minute or less are ignored: 30000 leaves the time unchanged, while 120000
      // moves it two minutes ahead.
      if(Math.abs(clockOffset) > 60000L) {
         Date time;
         (time = calendar.getTime()).setTime(time.getTime() + clockOffset);
         calendar.setTime(time);
      }

      this.objStack[this.objSp++] = calendar;
   }

   private void getCalendarField() {
      // Pops the field code, then the calendar, which is consumed. -3 pushes the static offset as
      // a long, -2 pushes the zone ID onto the object stack, -1 pushes epoch milliseconds as a
      // long, and any other value is passed to Calendar.get as a field constant.
      int field = this.intStack[--this.intSp];
      Calendar calendar = (Calendar)this.objStack[--this.objSp];
      switch(field) {
      case -3:
         this.pushLong(clockOffset);
         return;
      case -2:
         String zoneId = calendar.getTimeZone().getID();
         this.objStack[this.objSp++] = zoneId;
         return;
      case -1:
         long millis = calendar.getTime().getTime();
         this.pushLong(millis);
         return;
      default:
         this.intStack[this.intSp++] = calendar.get(field);
         return;
      }
   }

   private void setCalendarField() {
      // Field and calendar are popped before the value, so the value must be pushed first: a long
      // for -3 and -1, a zone ID string beneath the calendar for -2, or an int for a Calendar
      // field. For -3 the calendar is popped but unused.
      int field = this.intStack[--this.intSp];
      Calendar calendar = (Calendar)this.objStack[--this.objSp];
      switch(field) {
      case -3:
         clockOffset = this.popLong();
         return;
      case -2:
         String zoneId = (String)this.objStack[--this.objSp];
         calendar.setTimeZone(TimeZone.getTimeZone(zoneId));
         return;
      case -1:
         calendar.setTime(new Date(this.popLong()));
         return;
      default:
         calendar.set(field, this.intStack[--this.intSp]);
      }
   }

   private int loadWideTarget(int offset) {
      // The position after the 4-byte operand goes on the int stack, not the call stack, and
      // control moves to the absolute address in the operand.
      this.intStack[this.intSp++] = offset + 4;
      return ByteCodec.readInt(this.code, offset);
   }

   /**
    * Saves the current position as a return address and jumps to an absolute address popped from
    * the int stack.
    */
   private int enterSubroutine(int offset) {
      this.callStack[this.callSp++] = offset;
      return this.intStack[--this.intSp];
   }

   private void storeByte() {
      // No growth check here; writing at or past the end throws, so room must be made with
      // reserveCode beforehand.
      this.code[this.writeCursor++] = (byte)(this.intStack[--this.intSp] & 255);
   }

   private void storeShort() {
      // Byte order is whatever ByteCodec.writeShort uses; storeInt follows the same pattern with
      // four bytes.
      ByteCodec.writeShort((short)this.intStack[--this.intSp], this.code, this.writeCursor);
      this.writeCursor += 2;
   }

   private void storeInt() {
      ByteCodec.writeInt(this.intStack[--this.intSp], this.code, this.writeCursor);
      this.writeCursor += 4;
   }

   private int pushByteOperand(int offset) {
      // The operand is sign-extended, so byte 0xFF pushes -1.
      this.intStack[this.intSp++] = this.code[offset];
      return offset + 1;
   }

   private int pushInt32Operand(int offset) {
      this.intStack[this.intSp++] = ByteCodec.readInt(this.code, offset);
      return offset + 4;
   }

   private void dup() {
      int value = this.intStack[this.intSp - 1];
      this.intStack[this.intSp++] = value;
   }

   private void swap() {
      int value = this.intStack[this.intSp - 1];
      this.intStack[this.intSp - 1] = this.intStack[this.intSp - 2];
      this.intStack[this.intSp - 2] = value;
   }

   private void dupSecond() {
      // Copies the second entry to the top: [a, b] becomes [a, b, a].
      int value = this.intStack[this.intSp - 2];
      this.intStack[this.intSp++] = value;
   }

   private void rotate() {
      // Moves the third entry to the top: [a, b, c] becomes [b, c, a].
      int value = this.intStack[this.intSp - 3];
      this.intStack[this.intSp - 3] = this.intStack[this.intSp - 2];
      this.intStack[this.intSp - 2] = this.intStack[this.intSp - 1];
      this.intStack[this.intSp - 1] = value;
   }

   private void pop() {
      --this.intSp;
   }

   private void saveToCallStack() {
      this.callStack[this.callSp++] = this.intStack[--this.intSp];
   }

   private void restoreFromCallStack() {
      this.intStack[this.intSp++] = this.callStack[--this.callSp];
   }

   private void peekCallTop() {
      // While a loop is active, this reads its counter and peekCallSecond reads its limit, as laid
      // out by loopIteration.
      int value = this.callStack[this.callSp - 1];
      this.intStack[this.intSp++] = value;
   }

   private void peekCallSecond() {
      int value = this.callStack[this.callSp - 2];
      this.intStack[this.intSp++] = value;
   }

   private void peekCallThird() {
      int value = this.callStack[this.callSp - 3];
      this.intStack[this.intSp++] = value;
   }

   private int enterSubroutineShort(int offset) {
      // The return address skips the 2-byte operand, and the operand is an absolute target, not an
      // offset.
      this.callStack[this.callSp++] = offset + 2;
      return ByteCodec.readShort(this.code, offset);
   }

   private int enterSubroutineWide(int offset) {
      this.callStack[this.callSp++] = offset + 4;
      return ByteCodec.readInt(this.code, offset);
   }

   private int returnFromSubroutine() {
      // Opcode 16 calls this only when the call stack is not empty; otherwise it ends execution.
      return this.callStack[--this.callSp];
   }

   private int ifZeroJump(int offset) {
      // Signed offset counted from the byte after the operand: at position 100 an operand of 5
      // goes to 106 and -3 to 98 when zero is popped; any other value goes to 101.
      return this.intStack[--this.intSp] == 0?offset + 1 + this.code[offset]:offset + 1;
   }

   private int ifZeroJumpWide(int offset) {
      // Unsigned, so forward only: at position 100 an operand of 300 goes to 402 on zero,
      // otherwise to 102.
      return this.intStack[--this.intSp] == 0?offset + 2 + ByteCodec.readUnsignedShort(this.code, offset):offset + 2;
   }

   private int gotoJump(int offset) {
      // Unconditional signed jump measured like ifZeroJump.
      return offset + 1 + this.code[offset];
   }

   private int gotoJumpWide(int offset) {
      return offset + 2 + ByteCodec.readUnsignedShort(this.code, offset);
   }

   private int jumpBackIfZero(int offset) {
      // Unsigned distance measured back from the operand byte itself: at position 100 an operand
      // of 20 goes to 80 on zero, otherwise to 101.
      return this.intStack[--this.intSp] == 0?offset - (this.code[offset] & 255):offset + 1;
   }

   private int jumpBackIfZeroWide(int offset) {
      return this.intStack[--this.intSp] == 0?offset - ByteCodec.readUnsignedShort(this.code, offset):offset + 2;
   }

   // Counter and limit sit on top of the call stack; both are dropped when the loop ends
   private int loopIteration(int offset) {
      ++this.callStack[this.callSp - 1];
      // With limit 3 pushed before counter 0, the counter becomes 1 and 2 with jumps back, then 3
      // ends the loop, so a body ahead of this opcode runs three times. The back jump is measured
      // like jumpBackIfZero.
      if(this.callStack[this.callSp - 1] >= this.callStack[this.callSp - 2]) {
         this.callSp -= 2;
         return offset + 1;
      } else {
         return offset - (this.code[offset] & 255);
      }
   }

   private void addInt() {
      int sum = this.intStack[--this.intSp] + this.intStack[--this.intSp];
      this.intStack[this.intSp++] = sum;
   }

   // Stored as two ints, low word first
   private void pushLong(long value) {
      long mask = 4294967295L;
      int word = (int)(value & mask);
      this.intStack[this.intSp++] = word;
      word = (int)(value >>> 32 & mask);
      this.intStack[this.intSp++] = word;
   }

   private long popLong() {
      long mask = 4294967295L;
      // Pops in reverse of pushLong: high word from the top, then low word, each masked so a
      // negative low word cannot sign-extend into the high half.
      long high = (long)this.popInt() & mask;
      long low = (long)this.popInt() & mask;
      return high << 32 | low;
   }

   private void subLong() {
      // The first-pushed long is the left operand: pushing 10 then 3 leaves 7.
      long right = this.popLong();
      long result = this.popLong() - right;
      this.pushLong(result);
   }

   private void divLong() {
      long right = this.popLong();
      // A zero divisor throws ArithmeticException, which ends execute; remLong behaves the same
      // way.
      long result = this.popLong() / right;
      this.pushLong(result);
   }

   private void remLong() {
      long right = this.popLong();
      long result = this.popLong() % right;
      this.pushLong(result);
   }

   private void compareLong() {
      long right = this.popLong();
      // Pushes 1 when the first-pushed long is less than the second, else 0.
      if(this.popLong() < right) {
         this.pushTrue();
      } else {
         this.pushFalse();
      }
   }

   private void subInt() {
      // Result replaces the second entry: [10, 3] becomes [7].
      int result = this.intStack[this.intSp - 2] - this.intStack[--this.intSp];
      this.intStack[this.intSp - 1] = result;
   }

   private void mulInt() {
      int result = this.intStack[--this.intSp] * this.intStack[--this.intSp];
      this.intStack[this.intSp++] = result;
   }

   private void divInt() {
      // [7, 2] becomes [3], truncating toward zero; a zero divisor throws and ends execute.
      int result = this.intStack[this.intSp - 2] / this.intStack[--this.intSp];
      this.intStack[this.intSp - 1] = result;
   }

   private void remInt() {
      // The sign follows the dividend: [-7, 2] becomes [-1].
      int result = this.intStack[this.intSp - 2] % this.intStack[--this.intSp];
      this.intStack[this.intSp - 1] = result;
   }

   private void negateInt() {
      // Integer.MIN_VALUE stays unchanged because negation overflows; absInt behaves the same way
      // for that value.
      this.intStack[this.intSp - 1] = this.intStack[this.intSp - 1] * -1;
   }

   private void absInt() {
      this.intStack[this.intSp - 1] = Math.abs(this.intStack[this.intSp - 1]);
   }

   private void logicalNot() {
      int value = this.intStack[this.intSp - 1];
      // Any non-zero value becomes 0 and zero becomes 1.
      this.intStack[this.intSp - 1] = value == 0?1:0;
   }

   private void andInt() {
      int right = this.intStack[--this.intSp];
      int result = this.intStack[this.intSp - 1] & right;
      this.intStack[this.intSp - 1] = result;
   }

   private void isLessThan() {
      int value = this.intStack[--this.intSp];
      // Second-from-top less than top; the 1 or 0 replaces the second entry.
      this.intStack[this.intSp - 1] = this.intStack[this.intSp - 1] < value?1:0;
   }

   private void isGreaterThan() {
      // Pushes 1 when the second entry is greater than the top: [5, 2] becomes [1].
      int result = this.intStack[this.intSp - 2] > this.intStack[--this.intSp]?1:0;
      this.intStack[this.intSp - 1] = result;
   }

   private void isEqualInt() {
      int value = this.intStack[--this.intSp];
      // Wrapping subtraction yields zero only for equal values, so this is a plain equality test.
      if(this.intStack[--this.intSp] - value == 0) {
         value = 1;
      } else {
         value = 0;
      }

      this.intStack[this.intSp++] = value;
   }

   private int loadGlobal(int offset) {
      // The 3-byte operand is an absolute address in code; the 4-byte int stored there is pushed
      // and execution continues after the operand.
      int address = ByteCodec.readUnsignedMedium(this.code, offset);
      int value = ByteCodec.readInt(this.code, address);
      this.intStack[this.intSp++] = value;
      return offset + 3;
   }

   private void loadInt() {
      int value = ByteCodec.readInt(this.code, this.intStack[--this.intSp]);
      this.intStack[this.intSp++] = value;
   }

   private void loadByte() {
      // Unsigned, so 0xFF loads 255; loadShort likewise reads an unsigned 16-bit value.
      int value = this.code[this.intStack[--this.intSp]] & 255;
      this.intStack[this.intSp++] = value;
   }

   private void loadShort() {
      int value = ByteCodec.readUnsignedShort(this.code, this.intStack[--this.intSp]);
      this.intStack[this.intSp++] = value;
   }

   private void storeIntAt() {
      // The address is on top and the value beneath it; writeCursor is not used or moved by these
      // direct stores.
      int address = this.intStack[--this.intSp];
      int value = this.intStack[--this.intSp];
      ByteCodec.writeInt(value, this.code, address);
   }

   private void storeByteAt() {
      int address = this.intStack[--this.intSp];
      int value = this.intStack[--this.intSp];
      this.code[address] = (byte)(255 & value);
   }

   private void storeShortAt() {
      int address = this.intStack[--this.intSp];
      short value = (short)this.intStack[--this.intSp];
      ByteCodec.writeShort(value, this.code, address);
   }

   private void reserveCode() {
      int size = this.intStack[--this.intSp];
      // With length 100, writeCursor 90 and size 20, the requested growth is max(20, 90 + 20 -
      // 100) = 20.
      if(this.writeCursor + size > this.code.length) {
         // Grows by size, and at least to writeCursor + size, since the cursor may lie past the end
         // of a shorter array.
         this.code = ArrayUtils.resizeBytes(this.code, Math.max(size, this.writeCursor + size - this.code.length));
      }

      // writeCursor advances by size without writing anything.
      this.writeCursor += size;
   }

   private void copyBytes() {
      int length = this.intStack[--this.intSp];
      int target = this.intStack[--this.intSp];
      int source = this.intStack[--this.intSp];
      // Pops length, then target, then source, so source is pushed first; System.arraycopy copies
      // overlapping ranges correctly within one array.
      System.arraycopy(this.code, source, this.code, target, length);
   }

   private int returnToPushed(int offset) {
      // Leaves the current position on the int stack for the code at the return address, then
      // resumes at the top of the call stack.
      this.intStack[this.intSp++] = offset;
      return this.returnFromSubroutine();
   }

   private int returnToLoaded(int offset) {
      // Pushes the inline 4-byte int and returns; the operand bytes need not be skipped because
      // control leaves this position.
      this.intStack[this.intSp++] = ByteCodec.readInt(this.code, offset);
      return this.returnFromSubroutine();
   }

   private int callExtension(int offset, int start) {
      if(fallbackHandler == null) {
         return offset + 1;
      } else {
         // Consumes one more byte as the handler's opcode and hands over the position after it;
         // the handler's return value becomes the next position.
         byte opcode = this.code[offset++];
         return fallbackHandler.execute(this, opcode, offset);
      }
   }

   private void pushString() {
      // Expects an offset of the kind pushStringRef pushes, and decodes the string stored there.
      int offset = this.intStack[--this.intSp];
      String text = this.readString(offset);
      this.objStack[this.objSp++] = text;
   }

   private void appendString() {
      Object suffix = this.objStack[--this.objSp];
      Object prefix = this.objStack[--this.objSp];
      StringBuffer buffer;
      // An existing StringBuffer prefix is appended to in place, so any other reference to it,
      // such as one made by dupObject, sees the change. A null prefix throws, while a null suffix
      // appends "null".
      if(prefix instanceof StringBuffer) {
         buffer = (StringBuffer)prefix;
      } else {
         buffer = new StringBuffer(prefix.toString());
      }

      buffer.append(suffix);
      this.objStack[this.objSp++] = buffer;
   }

   private void dropLastChar() {
      String text = this.objStack[--this.objSp].toString();
      // An empty string stays empty; the result is always a String, even when a StringBuffer was
      // popped.
      if(text.length() > 0) {
         try {
            text = text.substring(0, text.length() - 1);
         } catch (IndexOutOfBoundsException e) {
            text = "";
         }
      }

      this.objStack[this.objSp++] = text;
   }

   private void changeStringCase() {
      String text = this.objStack[this.objSp - 1].toString();
      // Mode 0 replaces the top object with its uppercase text, mode 1 drops its last character,
      // and any other mode leaves the object untouched; the mode is consumed in all cases.
      switch(this.popInt()) {
      case 0:
         text = text.toUpperCase();
         this.objStack[this.objSp - 1] = text;
         return;
      case 1:
         this.dropLastChar();
         return;
      default:
      }
   }

   private void dupObject() {
      Object value = this.objStack[this.objSp - 1];
      this.objStack[this.objSp++] = value;
   }

   private void discardObject() {
      this.objStack[--this.objSp] = null;
   }

   private void swapObjects() {
      Object value = this.objStack[this.objSp - 1];
      this.objStack[this.objSp - 1] = this.objStack[this.objSp - 2];
      this.objStack[this.objSp - 2] = value;
   }

   private void loadLocal() {
      int index = this.intStack[--this.intSp];
      // No range check: an index at or past locals.length throws and ends execute.
      Object value = this.locals[index];
      this.objStack[this.objSp++] = value;
   }

   private void storeLocal() {
      int index = this.intStack[--this.intSp];
      Object value = this.objStack[--this.objSp];
      this.setLocal(value, index);
      // Clears the slot just vacated by the pop.
      this.objStack[this.objSp] = null;
   }

   private void isEqualObject() {
      Object top = this.objStack[--this.objSp];
      // Uses equals of the top object, so a null top throws and ends execute.
      if(top.equals(this.objStack[--this.objSp])) {
         this.intStack[this.intSp++] = 1;
      } else {
         this.intStack[this.intSp++] = 0;
      }
   }

   private void isNull() {
      if(this.objStack[--this.objSp] == null) {
         this.intStack[this.intSp++] = 1;
      } else {
         this.intStack[this.intSp++] = 0;
      }
   }

   private void intToString() {
      int value = this.popInt();
      String text = Integer.toString(value);
      this.objStack[this.objSp++] = text;
   }

   private void pushIntField() {
      FieldReader reader = (FieldReader)this.objStack[--this.objSp];
      // Reader and argument sit on different stacks, so their relative push order does not matter.
      int argument = this.popInt();
      // The reader returns the new depth and may change entries below it.
      this.intSp = reader.pushField(argument, this.intStack, this.intSp);
   }

   private void pushObjectField() {
      FieldReader reader = (FieldReader)this.objStack[--this.objSp];
      int argument = this.popInt();
      // As with pushIntField, the reader returns the new object stack depth.
      this.objSp = reader.pushField(argument, this.objStack, this.objSp);
   }

   // Runs until a halt or a return on an empty call stack; any fault also stops execution
   public final byte[] execute(byte[] code, int position) {
      this.code = code;
      // The starting position is kept only to be passed to callExtension.
      int start = position;

      while(true) {
         try {
            int opcode = 255 & this.code[position++];
            switch(opcode) {
            case 0:
               position = this.pushByteOperand(position);
               continue;
            case 1:
               this.pushFalse();
               continue;
            case 2:
               this.pushTrue();
               continue;
            case 3:
               position = this.pushInt32Operand(position);
               continue;
            case 4:
               this.dup();
               continue;
            case 5:
               this.swap();
               continue;
            case 6:
               this.dupSecond();
               continue;
            case 7:
               this.rotate();
               continue;
            case 8:
               this.pop();
               continue;
            case 9:
               this.saveToCallStack();
               continue;
            case 10:
               this.restoreFromCallStack();
               continue;
            case 11:
               this.peekCallTop();
               continue;
            case 12:
               this.peekCallSecond();
               continue;
            case 13:
               this.peekCallThird();
               continue;
            case 14:
               position = this.enterSubroutineShort(position);
               continue;
            case 15:
               position = this.enterSubroutineWide(position);
               continue;
            case 16:
               // A return with an empty call stack ends the run instead of underflowing.
               if(this.callSp != 0) {
                  position = this.returnFromSubroutine();
                  continue;
               }
               break;
            case 17:
               position = this.ifZeroJump(position);
               continue;
            case 18:
               position = this.ifZeroJumpWide(position);
               continue;
            case 19:
               position = this.gotoJump(position);
               continue;
            case 20:
               position = this.gotoJumpWide(position);
               continue;
            case 21:
               position = this.loopIteration(position);
               continue;
            case 22:
               position = this.jumpBackIfZero(position);
               continue;
            case 23:
               position = this.jumpBackIfZeroWide(position);
               continue;
            case 24:
               this.addInt();
               continue;
            case 25:
               this.subInt();
               continue;
            case 26:
               this.subLong();
               continue;
            case 27:
               this.mulInt();
               continue;
            case 28:
               this.divInt();
               continue;
            case 29:
               this.divLong();
               continue;
            case 30:
               this.remInt();
               continue;
            case 31:
               this.remLong();
               continue;
            case 32:
               this.negateInt();
               continue;
            case 33:
               this.absInt();
               continue;
            case 34:
               this.logicalNot();
               continue;
            case 35:
               this.andInt();
               continue;
            case 36:
               this.compareLong();
               continue;
            case 37:
               this.isLessThan();
               continue;
            case 38:
               this.isGreaterThan();
               continue;
            case 39:
               this.isEqualInt();
               continue;
            case 40:
               position = this.loadGlobal(position);
               continue;
            case 41:
               this.loadInt();
               continue;
            case 42:
               this.loadByte();
               continue;
            case 43:
               this.loadShort();
               continue;
            case 44:
               this.storeIntAt();
               continue;
            case 45:
               this.storeByteAt();
               continue;
            case 46:
               this.storeShortAt();
               continue;
            case 47:
               this.reserveCode();
               continue;
            case 48:
               this.copyBytes();
               continue;
            case 49:
               // Pushes the live code array itself, giving object-stack consumers direct access to
               // program memory.
               this.pushObject(this.code);
               continue;
            case 50:
               position = this.enterSubroutine(position);
               continue;
            case 51:
               this.pushWriteCursor();
               continue;
            case 52:
               position = this.loadWideTarget(position);
               continue;
            case 53:
               position = this.returnToPushed(position);
               continue;
            case 54:
               position = this.returnToLoaded(position);
               continue;
            case 55:
               // Opcode 55 does nothing.
               continue;
            case 56:
               this.storeByte();
               continue;
            case 57:
               this.storeShort();
               continue;
            case 58:
               this.storeInt();
               continue;
            case 59:
               position = this.pushStringRef(position);
               continue;
            case 60:
               this.pushCalendar();
               continue;
            case 61:
               this.getCalendarField();
               continue;
            case 62:
               this.setCalendarField();
               continue;
            case 63:
               position = this.callExtension(position, start);
               continue;
            case 64:
               // Opcode 64 halts execution.
               break;
            case 65:
               this.intToString();
               continue;
            case 66:
               this.pushString();
               continue;
            case 67:
               this.appendString();
               continue;
            case 69:
               this.changeStringCase();
               continue;
            case 70:
               this.dupObject();
               continue;
            case 71:
               this.discardObject();
               continue;
            case 72:
               this.swapObjects();
               continue;
            case 73:
               this.loadLocal();
               continue;
            case 74:
               this.storeLocal();
               continue;
            case 75:
               this.isEqualObject();
               continue;
            case 76:
               this.isNull();
               continue;
            case 77:
               this.pushObject(null);
               continue;
            case 78:
               this.pushIntField();
               continue;
            case 79:
               this.pushObjectField();
               continue;
            default: {
               // Other opcodes go to the handler registered for their high nibble
               ExtensionHandler handler = handlers[opcode >>> 4];
               if(handler != null) {
                  // The handler returns the next position; with no handler in that slot the opcode
                  // is skipped and no operand is consumed.
                  position = handler.execute(this, opcode, position);
               }
               continue;
            }
            }
            break;
         } catch (Exception e) {
            // Any exception, including stack overflow or underflow, a bad cast or division by
            // zero, ends the run silently and the current code array is returned.
            break;
         }
      }

      return this.code;
   }

   static {
      handlers = new ExtensionHandler[16];
      fallbackHandler = null;
      clockOffset = 0L;
      // Runs last so the table and clock offset exist before any handler constructor runs.
      registerHandlers();
   }
}
