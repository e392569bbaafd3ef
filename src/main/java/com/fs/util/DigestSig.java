package com.fs.util;

public class DigestSig {
}
