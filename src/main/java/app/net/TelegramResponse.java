package app.net;

/**
 * A decoded reply from a quote or trade server, as handed to {@link Listener#onMessage}.
 * <p>
 * Field names (use these; the callers used several names for the same values):
 * <ul>
 * <li>{@code errorCode}: status of the reply as a whole (0 = the server answered the request)</li>
 * <li>{@code resultCode}: return code of the function itself (0 = done); negative for local
 * decode failures (-8888, -8889)</li>
 * <li>{@code message}: error text, "(code)text"</li>
 * <li>{@code content}: text body; {@code rawData}: body bytes</li>
 * <li>{@code requestId}: sequence number of the request this answers</li>
 * <li>{@code func}: function (telegram) name of the reply; {@code funcId}: the one requested</li>
 * </ul>
 */
public class TelegramResponse {
    public String func;
    public String funcId;
    public int requestId;
    public int errorCode;
    public int resultCode;
    public String message;
    public String content;
    public byte[] rawData;
    public int offset;
    public FrameHeader header;
    public String lastCheckCode;
    public String checkCode;

    /**
     * True when both the reply and the function report success.
     */
    public boolean isSuccess() {
        return errorCode == 0 && resultCode == 0;
    }

    /**
     * Function id (or frame priority) of a message-pack frame, with the id of the answer.
     */
    public static class FrameHeader {
        public int funcId;
        public short id;

        public FrameHeader(int funcId) {
            this.funcId = funcId;
        }
    }
}
