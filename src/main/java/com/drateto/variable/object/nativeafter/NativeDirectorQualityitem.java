package com.drateto.variable.object.nativeafter;

public class NativeDirectorQualityitem {
}
