package app.events;

public interface FunctionListener {
}
