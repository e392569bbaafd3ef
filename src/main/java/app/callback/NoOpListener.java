package app.callback;

/**
 * 아무 메서드도 재정의하지 않는 빈 구현체.
 */
final class NoOpListener implements AuthHandler.Callback {}
