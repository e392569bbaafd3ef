/*
 * Empty marker interface: it declares no methods, so implementing it only tags a type.
 */
package com.drateto.securities.phone.login;

public interface TPLoginMarker {
}
