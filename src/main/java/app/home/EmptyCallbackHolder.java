/*
 * Abstract Callback type that declares no members of its own.
 */
package app.home;

import app.net.Callback;

abstract class EmptyCallbackHolder implements Callback {
}
