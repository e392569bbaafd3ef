package io;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Static forwarders: each call passes its argument straight to PageState or IconRes and returns
 * that result unchanged.
 */
public final class SocketIoKt {
   public static final BufferedSource buffer(OverlayChartTask $this$buffer) {
      return PageState.buffer($this$buffer);
   }

   public static final BufferedSink buffer(Source $this$buffer) {
      return PageState.buffer($this$buffer);
   }

   public static final boolean isAndroidGetsocknameError(AssertionError $this$isAndroidGetsocknameError) {
      return IconRes.isAndroidGetsocknameError($this$isAndroidGetsocknameError);
   }

   public static final Source source(InputStream $this$source) {
      return IconRes.source($this$source);
   }

   /**
    * May throw IOException from the socket.
    */
   public static final OverlayChartTask sink(Socket $this$sink) throws IOException {
      return IconRes.sink($this$sink);
   }

   public static final Source source(Socket $this$source) throws IOException {
      return IconRes.source($this$source);
   }
}
