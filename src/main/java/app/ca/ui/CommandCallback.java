package app.ca.ui;

/**
 * Receives the reply of a command that a broker web page asked the app to run (requestData,
 * requestDataAsync of ServiceCallback).
 */
public interface CommandCallback {
}
