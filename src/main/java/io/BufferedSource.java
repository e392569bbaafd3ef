package io;

public class BufferedSource {
}
