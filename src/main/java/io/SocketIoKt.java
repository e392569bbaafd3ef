package io;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Static forwarders to okio's Okio (the served library): each call passes its argument straight on
 * and returns that result unchanged.
 */
public final class SocketIoKt {
   public static final BufferedSource buffer(Source $this$buffer) {
      return Okio.buffer($this$buffer);
   }

   public static final BufferedSink buffer(Sink $this$buffer) {
      return Okio.buffer($this$buffer);
   }

   public static final boolean isAndroidGetsocknameError(AssertionError $this$isAndroidGetsocknameError) {
      // Android reports a failed getsockname() of a closed socket as an AssertionError.
      return $this$isAndroidGetsocknameError.getCause() != null
            && $this$isAndroidGetsocknameError.getMessage() != null
            && $this$isAndroidGetsocknameError.getMessage().contains("getsockname failed");
   }

   public static final Source source(InputStream $this$source) {
      return Okio.source($this$source);
   }

   /**
    * May throw IOException from the socket.
    */
   public static final Sink sink(Socket $this$sink) throws IOException {
      return Okio.sink($this$sink);
   }

   public static final Source source(Socket $this$source) throws IOException {
      return Okio.source($this$source);
   }
}
