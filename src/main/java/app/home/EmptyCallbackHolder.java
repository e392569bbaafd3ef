package app.home;

import app.net.Callback;

/**
 * Callback implementation that adds no members of its own.
 */
class EmptyCallbackHolder implements Callback {
}
