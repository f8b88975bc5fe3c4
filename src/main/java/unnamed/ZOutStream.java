/*
 * Compresses bytes written to it through ZStream deflate and passes the output to the wrapped
 * stream in chunks of at most bufferSize bytes. Each write feeds its whole range as input and
 * drains the output buffer repeatedly. close first runs a finishing pass that drains the remaining
 * compressed data, then ends the ZStream, drops its buffers and closes the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class ZOutStream extends OutputStream {
   public ZStream zstream;
   public int bufferSize;
   /**
    * Passed unchanged to every deflate call made by write; only finish uses a different mode.
    */
   public int flushMode;
   public byte[] outBuffer;
   public byte[] singleByte;
   public boolean compressing;
   public OutputStream out;

   public ZOutStream(OutputStream out, int level) {
      this(out, level, false);
   }

   private ZOutStream(OutputStream out, int level, boolean noWrap) {
      this.zstream = new ZStream();
      this.bufferSize = 512;
      this.flushMode = 0;
      this.outBuffer = new byte[this.bufferSize];
      this.singleByte = new byte[1];
      this.out = out;
      this.zstream.initDeflate(level, noWrap);
      this.compressing = true;
   }

   public final void write(int value) throws IOException {
      // Routes through the array overload using one shared one-byte buffer.
      this.singleByte[0] = (byte)value;
      this.write(this.singleByte, 0, 1);
   }

   public final void write(byte[] buffer, int offset, int length) throws IOException {
      // A zero length returns at once without touching the ZStream.
      if(length != 0) {
         this.zstream.nextIn = buffer;
         this.zstream.nextInIndex = offset;
         this.zstream.availIn = length;

         do {
            this.zstream.nextOut = this.outBuffer;
            this.zstream.nextOutIndex = 0;
            this.zstream.availOut = this.bufferSize;
            int status = this.compressing?this.zstream.deflate(this.flushMode):this.zstream.inflate(this.flushMode);
            // Any status other than 0 is turned into a ProtocolException carrying the ZStream
            // message.
            if(status != 0) {
               throw new ProtocolException((this.compressing?"de":"in") + "flating: " + this.zstream.msg);
            }

            this.out.write(this.outBuffer, 0, this.bufferSize - this.zstream.availOut);
         } while(this.zstream.availIn > 0 || this.zstream.availOut == 0);
      }
   }

   private void finish() throws IOException {
      do {
         this.zstream.nextOut = this.outBuffer;
         this.zstream.nextOutIndex = 0;
         this.zstream.availOut = this.bufferSize;
         // Mode 4 requests the final output; status 1 is accepted here as well as 0.
         int status = this.compressing?this.zstream.deflate(4):this.zstream.inflate(4);
         if(status != 1 && status != 0) {
            throw new ProtocolException((this.compressing?"de":"in") + "flating: " + this.zstream.msg);
         }

         // Skips the write when a pass produced no bytes.
         if(this.bufferSize - this.zstream.availOut > 0) {
            this.out.write(this.outBuffer, 0, this.bufferSize - this.zstream.availOut);
         }
      } while(this.zstream.availIn > 0 || this.zstream.availOut == 0);

      this.flush();
   }

   private void releaseStream() {
      // A second call returns early because zstream is nulled below.
      if(this.zstream == null) {
         return;
      } else {
         if(this.compressing) {
            this.zstream.deflateEnd();
         } else {
            this.zstream.inflateEnd();
         }

         this.zstream.clearBuffers();
         this.zstream = null;
      }
   }

   public final void close() throws IOException {
      // Errors while finishing are thrown. The stream is released and out is closed and nulled
      // regardless.
      try {
         this.finish();
      } finally {
         this.releaseStream();
         this.out.close();
         this.out = null;
      }

   }

   public final void flush() throws IOException {
      this.out.flush();
   }
}
