/*
 * Plain mutable container for one message. It carries a header, a listener, a Request reply, body
 * bytes, a retry count, connection and credential fields, and two nested holders. Nothing here
 * checks or links the fields; callers set and read them directly.
 */
package app.net;

public class Message2 {
    public Header2 header;
    public Listener listener;
    public Request reply;
    public String label;
    public byte[] body;
    public int retries;
    public long timestamp;
    public String host, user;
    public int port;
    public String token,key;
    public int version;
    public String errorText;
    public String topic;


    public static class Header2 {
        public String request;
        public int id;
        public int ver;

        public Header2(int id, int ver) {
            this.id = id;
            this.ver = ver;
        }
        @Override
        public String toString() {
            return "id=" + id + ", ver=" + ver + ", req=" + request;
        }
    }

    public static class Request {
        public byte[] body;
        public int id;

        public Request(int id) {
            this.id = id;
        }
        @Override
        public String toString() {
            // Body bytes are decoded with the platform default charset, and a null body prints as
            // the text null.
            return "id=" + id + " req=" + (body == null ? "null" : new String(body));
        }
    }

    public static int counter = 1;
}
