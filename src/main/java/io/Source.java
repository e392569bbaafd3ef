package io;

public class Source {
}
