/*
 * Decodes a GIF from an InputStream into a GifDrawableResource. decodeStream reads the whole
 * stream into memory and borrows a header parser and a frame decoder from pools. It then lets
 * decodeBytes check the header and decode the first frame, and returns both objects to their pools
 * in a finally block. Rejected input yields null rather than an exception. The two static default
 * pools are shared by every instance built with the two-argument constructor, and their methods
 * are synchronized so concurrent decodes can borrow from them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class GifImageDecoder implements ResourceDecoder {
   public static final GifHeaderParserPool defaultParserPool = new GifHeaderParserPool();
   public static final GifDecoderPool defaultDecoderPool = new GifDecoderPool();
   public final Context context;
   public final ArrayPool arrayPool;
   public final GifDecoderPool decoderPool;
   public final GifBitmapProvider gifBitmapProvider;
   public final GifHeaderParserPool parserPool;

   public GifImageDecoder(Context context, ArrayPool arrayPool) {
      this(context, arrayPool, defaultParserPool, defaultDecoderPool);
   }

   public GifImageDecoder(Context context, ArrayPool arrayPool, GifHeaderParserPool parserPool, GifDecoderPool decoderPool) {
      // Stores the application context rather than the context passed in.
      this.context = context.getApplicationContext();
      this.arrayPool = arrayPool;
      this.decoderPool = decoderPool;
      // One bitmap provider per decoder instance, built on the same array pool. It is handed both
      // to newly created pooled frame decoders and to each frame drawable factory.
      this.gifBitmapProvider = new GifBitmapProvider(arrayPool);
      this.parserPool = parserPool;
   }

   /**
    * Reads until end of stream in 16 KB chunks. An IOException ends reading silently, so the
    * caller gets whatever bytes arrived before it, possibly none. The stream is not closed here.
    */
   public static byte[] streamToBytes(InputStream is) {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);

      try {
         byte[] data = new byte[16384];

         int nRead;
         while((nRead = is.read(data)) != -1) {
            buffer.write(data, 0, nRead);
         }

         buffer.flush();
      } catch (IOException ignored) {
      }

      return buffer.toByteArray();
   }

   @Override
   public DecodeResult decode(Object source, int width, int height) {
      // The source must be an InputStream; any other type throws ClassCastException.
      return decodeStream((InputStream) source, width, height);
   }

   @Override
   public String getId() {
      return "";
   }

   public GifDrawableResource decodeStream(InputStream input, int width, int height) {
      byte[] bytes = streamToBytes(input);
      GifHeaderParser parser = parserPool.obtain(bytes);
      GifDecoder decoder = decoderPool.obtain(gifBitmapProvider);
      try {
         return decodeBytes(bytes, width, height, parser, decoder);
      } finally {
         // Release runs even when decoding throws, and each object is cleared before it goes back
         // to its pool.
         parserPool.release(parser);
         decoderPool.release(decoder);
      }
   }

   public final GifDrawableResource decodeBytes(
      byte[] data, int width, int height, GifHeaderParser parser, GifDecoder decoder
   ) {
      GifHeader header = parser.getHeader();
      // A header with no frames, or any non-zero status, is rejected with null before any frame is
      // decoded.
      if (header.getNumFrames() <= 0) {
         return null;
      } else if (header.getStatus() != 0) {
         return null;
      } else {
         // Sets the data, advances once and reads the frame, so the result is the first frame of
         // the data; a null frame makes decodeBytes return null.
         Bitmap firstFrame = decodeFirstFrame(decoder, header, data);
         if (firstFrame == null) {
            return null;
         } else {
            ConfigHolder configHolder = ConfigHolder.getInstance();
            // The factory receives the already decoded first frame along with the raw bytes, the
            // header and the requested size.
            GifFrameDrawableFactory frameDrawableFactory = new GifFrameDrawableFactory(
               context, gifBitmapProvider, arrayPool, configHolder, width, height, header, data, firstFrame
            );
            return new GifDrawableResource(frameDrawableFactory);
         }
      }
   }

   public final Bitmap decodeFirstFrame(GifDecoder decoder, GifHeader header, byte[] data) {
      decoder.setData(header, data);
      decoder.advance();
      return decoder.getNextFrame();
   }

   public static class GifDecoderPool {
      public final Queue<GifDecoder> pool = QueueFactory.create(0);

      /**
       * Reuses a queued decoder when one is available, else builds one with the given provider; a
       * reused decoder keeps the provider it was built with.
       */
      public synchronized GifDecoder obtain(GifDecoder.BlockProvider provider) {
         GifDecoder decoder = pool.poll();
         if (decoder == null) {
            decoder = new GifDecoder(provider);
         }

         return decoder;
      }

      public synchronized void release(GifDecoder decoder) {
         decoder.clear();
         pool.offer(decoder);
      }
   }

   public static class GifHeaderParserPool {
      public final Queue<GifHeaderParser> pool = QueueFactory.create(0);

      /**
       * Whether reused or new, the parser is given the new data before it is returned.
       */
      public synchronized GifHeaderParser obtain(byte[] data) {
         GifHeaderParser parser = pool.poll();
         if (parser == null) {
            parser = new GifHeaderParser();
         }

         return parser.setData(data);
      }

      public synchronized void release(GifHeaderParser parser) {
         parser.clear();
         pool.offer(parser);
      }
   }
}
