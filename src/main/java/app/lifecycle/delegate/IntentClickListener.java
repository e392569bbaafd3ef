package app.lifecycle.delegate;

public interface IntentClickListener {
}
