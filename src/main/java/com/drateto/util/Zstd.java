package com.drateto.util;

/**
 * Both methods are implemented natively, so the matching native library must be loaded before
 * either is called.
 */
public class Zstd {
        public static native byte[] compress(byte[] data);

        public static native byte[] decompress(byte[] data);
}
