package io;

public class BufferedSink {
}
