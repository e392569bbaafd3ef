// Stand-in "braum" server (BRAUM_SERVER), which holds the fund profit calculator's records: it
// reads the frames TelegramLoginSender.buildPacket writes (the marker 0x88 0x02 'R' 'R', the
// request's sequence, two zero bytes, the telegram number, the version, the body length, the JSON
// body) and answers each in the frame SocketClient.handleBraumPacket reads (the marker, the
// sequence, no compression, no cipher, the length, the JSON from Answers.braum).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BraumFrames {

    static boolean isBraum(byte[] head) {
        return head[0] == (byte) 0x88 && head[1] == 2 && head[2] == 'R' && head[3] == 'R';
    }

    /** Answers the frames until the client goes; a heartbeat (telegram 2) is answered as the others. */
    static void serve(InputStream in, OutputStream out, Answers answers) throws IOException {
        byte[] head;
        while ((head = in.readNBytes(20)).length == 20 && isBraum(head)) {
            ByteBuffer request = ByteBuffer.wrap(head, 4, 16);
            int sequence = request.getInt();
            request.getShort();
            int telegram = request.getInt();
            request.getShort();
            String body = new String(in.readNBytes(request.getInt()), StandardCharsets.UTF_8);
            byte[] reply = answers.braum(telegram, body).getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(14 + reply.length);
            frame.put(head, 0, 4).putInt(sequence).put((byte) 0).put((byte) 0).putInt(reply.length).put(reply);
            out.write(frame.array());
            out.flush();
        }
    }
}
