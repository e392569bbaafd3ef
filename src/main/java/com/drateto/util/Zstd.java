package com.drateto.util;

import com.github.luben.zstd.ZstdInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Zstandard compression of the telegram payloads, done by the served zstd-jni library
 * (com.github.luben.zstd) in place of the app's own native library.
 */
public class Zstd {
        public static byte[] compress(byte[] data) {
                return com.github.luben.zstd.Zstd.compress(data);
        }

        /** The data of a Zstandard frame; a frame without its size is read as a stream. */
        public static byte[] decompress(byte[] data) {
                long size = com.github.luben.zstd.Zstd.getFrameContentSize(data);
                if (size >= 0 && size <= Integer.MAX_VALUE) {
                        return com.github.luben.zstd.Zstd.decompress(data, (int) size);
                }
                try (ZstdInputStream in = new ZstdInputStream(new ByteArrayInputStream(data))) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                        }
                        return out.toByteArray();
                } catch (IOException e) {
                        throw new IllegalStateException(e);
                }
        }
}
