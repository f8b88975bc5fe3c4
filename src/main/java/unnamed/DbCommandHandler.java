/*
 * Implements script opcodes for a persistent key/value store and for string hashtables. dispatch
 * subtracts baseOpcode and routes offsets 0 to 10 to handlers that pop their arguments from the
 * ScriptInterpreter stack and push results back. Records live in the StateStore held in
 * interpreter local 6 under the key prefixed with "_db_". Each record is one type byte followed by
 * a UTF string, a length-prefixed byte array or an int, and opLoad reads the same layout.
 * opLoadOrDefault and opStoreInt reuse opLoad and opStore, so they share their stack order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DbCommandHandler extends CommandHandlerBase {
   public DbCommandHandler() {
      // dispatch subtracts this.baseOpcode from each opcode to get the case offset.
      super(96);
      // Registers this handler in ScriptInterpreter slot 6.
      ScriptInterpreter.handlers[6] = this;
   }

   private static void opLoad(ScriptInterpreter reader) {
      // Key is on top of the stack; the same "_db_" prefix as opStore lets stored keys be found
      // again.
      String key = reader.popObject().toString();
      StateStore store = (StateStore)reader.getLocal(6);
      Object value = null;
      DataInputStream input = null;

      try {
         InputStream raw;
         // A missing record pushes null and returns; the finally block still runs, with input
         // still null.
         if ((raw = store.openInput("_db_" + key)) == null) {
            reader.pushObject(null);
            return;
         }

         // Leading type byte: 0 = UTF string, 1 = byte array, 2 = int.
         switch((input = new DataInputStream(raw)).read()) {
         // An unknown type byte, or -1 from an empty stream, matches no case and leaves value
         // null.
         case 0:
            value = input.readUTF();
            break;
         case 1:
            value = readBytes(input, input.readInt());
            break;
         case 2:
            value = new Integer(input.readInt());
         }
      } catch (Exception e) {
         // An unreadable record is treated as missing.
      } finally {
         try {
            if (input != null) {
               input.close();
            }
         } catch (Exception e) {
         }

      }

      // null here means the record was absent, unreadable or of an unknown type.
      reader.pushObject(value);
   }

   /**
    * Grows the buffer by doubling from at most 8192 bytes, so a large declared length is not
    * allocated in full before data arrives. For length 20000: read 8192, grow to 16384, then,
    * because 16384 > 10000, grow straight to 20000 and read the last 3616 bytes.
    */
   private static byte[] readBytes(DataInputStream input, int length) throws IOException {
      if (length < 0) {
         throw new IOException("Record length negative");
      }

      byte[] bytes = new byte[Math.min(length, 8192)];
      int filled = 0;
      while(filled < length) {
         if (filled == bytes.length) {
            byte[] grown = new byte[bytes.length > length / 2 ? length : bytes.length * 2];
            System.arraycopy(bytes, 0, grown, 0, filled);
            bytes = grown;
         }

         input.readFully(bytes, filled, bytes.length - filled);
         // readFully either fills the requested span or throws, so filled always equals
         // bytes.length here.
         filled = bytes.length;
      }

      return bytes;
   }

   /**
    * Pops value, then key, so the key must be pushed first. A null value calls delete instead of
    * writing.
    */
   private static void opStore(ScriptInterpreter reader) {
      Object value = reader.popObject();
      // The key gets the same prefix that opLoad adds.
      String key = "_db_" + reader.popObject().toString();
      StateStore store = (StateStore)reader.getLocal(6);
      DataOutputStream output = null;
      if (value == null) {
         // Deleting on null means a later opLoad of this key pushes null.
         store.delete(key);
      } else {
         try {
            output = new DataOutputStream(store.openOutput(key));
            // A StringBuffer is written as type 0, so it loads back as a String.
            if (!(value instanceof String) && !(value instanceof StringBuffer)) {
               if (value instanceof byte[]) {
                  byte[] bytes = (byte[])value;
                  output.write(1);
                  output.writeInt(bytes.length);
                  output.write(bytes, 0, bytes.length);
               } else if (value instanceof Integer) {
                  Integer number = (Integer)value;
                  output.write(2);
                  // The Integer is auto-unboxed for writeInt.
                  output.writeInt(number);
               }
            } else {
               output.write(0);
               output.writeUTF(value.toString());
            }
         } catch (Exception e) {
            // Write failures are ignored.
         } finally {
            try {
               if (output != null) {
                  output.close();
               }
            } catch (Exception e) {
            }

         }

      }
   }

   /**
    * Pops a default int, then loads by the key beneath it; a stored Integer replaces the default,
    * while null, a string or a byte array keeps it.
    */
   private void opLoadOrDefault(ScriptInterpreter reader) {
      // The default is on top of the stack, with the key beneath it for opLoad to pop.
      int result = reader.popInt();
      opLoad(reader);
      Object loaded;
      if ((loaded = reader.popObject()) instanceof Integer) {
         result = (Integer)loaded;
      }

      reader.pushInt(result);
   }

   private void opStoreInt(ScriptInterpreter reader) {
      // Boxing the popped int makes opStore write it as type 2; the key must already be beneath
      // it.
      reader.pushObject(new Integer(reader.popInt()));
      opStore(reader);
   }

   private static void opReadRecord(ScriptInterpreter reader) {
      Object value = reader.popObject();
      DataBlock block = null;
      byte[] bytes;
      // Null, a non-byte-array or an empty array pushes null without decoding.
      if (value != null && value instanceof byte[] && (bytes = (byte[])value).length > 0) {
         // The bytes are decompressed through DecompressInputStream before DataBlock.read parses
         // them.
         DataInputStream input = new DataInputStream(new DecompressInputStream(new ByteArrayInputStream(bytes)));

         try {
            block = DataBlock.read(input);
            input.close();
         } catch (IOException e) {
            // Corrupt data leaves the record null.
         }
      }

      reader.pushObject(block);
   }

   private static void opRecordWidth(ScriptInterpreter reader) {
      // Pops a DataBlock; a null or other object throws instead of pushing a width.
      reader.pushInt(((DataBlock)reader.popObject()).width);
   }

   private static void opNewTable(ScriptInterpreter reader) {
      reader.pushObject(new Hashtable());
   }

   private static void opTableGet(ScriptInterpreter reader) {
      // A missing key pushes null, because get returns null; the empty string is pushed only when
      // get or the String cast throws, for example for a non-String value.
      String value = "";
      String key = reader.popObject().toString();
      Hashtable table = (Hashtable)reader.popObject();

      try {
         value = (String)table.get(key);
      } catch (Exception e) {
      }

      reader.pushObject(value);
   }

   private static void opTablePut(ScriptInterpreter reader) {
      // Value is on top, then key, then table; the table is consumed and not pushed back.
      String value = reader.popObject().toString();
      String key = reader.popObject().toString();
      Hashtable table = (Hashtable)reader.popObject();

      try {
         table.put(key, value);
      } catch (Exception e) {
      }

   }

   private static void opTableEncode(ScriptInterpreter reader) {
      // The top of the stack is the prefix. Each entry is appended as &key=value in Hashtable
      // enumeration order, which is unspecified: prefix "a" with {x=1} gives "a&x=1".
      String result = reader.popObject().toString();
      Hashtable table;
      Enumeration keys = (table = (Hashtable)reader.popObject()).keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         String value = (String)table.get(key);
         result = result + "&" + key + "=" + value;
      }

      reader.pushObject(result);
   }

   /**
    * Clears every record in the interpreter's StateStore, not only the "_db_" keys.
    */
   private static void opClearStore(ScriptInterpreter reader) {
      ((StateStore)reader.getLocal(6)).clearState();
   }

   /**
    * Returns position unchanged; offsets outside 0 to 10 do nothing.
    */
   public final int dispatch(ScriptInterpreter reader, int opcode, int position) {
      // Offsets 0 to 10 map to load, store, load-or-default, store-int, read record, record width,
      // new table, get, put, encode and clear.
      switch(opcode - this.baseOpcode) {
      case 0:
         opLoad(reader);
         break;
      case 1:
         opStore(reader);
         break;
      case 2:
         this.opLoadOrDefault(reader);
         break;
      case 3:
         this.opStoreInt(reader);
         break;
      case 4:
         opReadRecord(reader);
         break;
      case 5:
         opRecordWidth(reader);
         break;
      case 6:
         opNewTable(reader);
         break;
      case 7:
         opTableGet(reader);
         break;
      case 8:
         opTablePut(reader);
         break;
      case 9:
         opTableEncode(reader);
         break;
      case 10:
         opClearStore(reader);
      }

      return position;
   }
}
