package log;

/**
 * The state of a push subscription as the quote pages hear of it: the topic it concerns and a
 * result code (0 = the channel is up for that topic).
 */
public class TelegramStatus {
    public final String topic;
    public final int code;

    public TelegramStatus(String topic, int code) {
        this.topic = topic;
        this.code = code;
    }
}
