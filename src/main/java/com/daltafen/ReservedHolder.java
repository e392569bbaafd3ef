package com.daltafen;

/**
 * Declares no members and cannot be subclassed.
 */
public final class ReservedHolder {
}
