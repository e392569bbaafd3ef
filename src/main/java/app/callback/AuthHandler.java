package app.callback;

public interface AuthHandler {
}
