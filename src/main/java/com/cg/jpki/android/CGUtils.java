package com.cg.jpki.android;

/**
 * The certificate toolkit under the package name some callers create it by; it is
 * com.miterio.jpki.android.CGUtils.
 */
public class CGUtils extends com.miterio.jpki.android.CGUtils {
}
