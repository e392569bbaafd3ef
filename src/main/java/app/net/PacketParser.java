/*
 * Turns a Packet's payload into a TelegramResponse in one of three layouts. Text packets have CRLF
 * header lines before a body that starts at the first '{'. Binary packets begin with a four-byte
 * id word whose top bit marks compression. Result packets carry an error code, optional
 * compression, a function id, a flag byte, and then either a message or raw data.
 * decodeResultPacket reports truncated or undecompressible data as resultCode -8888 through
 * markMalformed.
 */
package app.net;

import android.text.TextUtils;
import android.util.Log;

/**
 * 電文解譯
 */
public class PacketParser {

    public TelegramResponse parseTextPacket(Packet packet) {
        TelegramResponse resp = new TelegramResponse();
        String strData = PacketCodec2.decodeString(packet.payload);
        int bodyIndex = strData.indexOf("{");
        if(bodyIndex >= 0){
            String header = strData.substring(0,bodyIndex);
            // Each header line is trimmed and split on ':'; Func sets func, and Sno is parsed as
            // an int, where a non-numeric value lands in the catch and leaves content unset.
            String[] headerStr = header.split("\r\n");
            try{
                String body = "";
                for(String str : headerStr){
                    String[] keyValue = str.trim().split(":");
                    if(keyValue.length >= 2){
                        if(keyValue[0].equals("Func")){
                            resp.func = keyValue[1].trim();
                        }else if(keyValue[0].equals("Sno")){
                            resp.requestId = Integer.parseInt(keyValue[1].trim());
                        }
                        // body is reassigned on every key:value line, so the last such line
                        // decides whether the text from the first '{' is gunzipped; with no such
                        // line, content stays empty.
                        if(keyValue[0].equals("Content-Encoding") && keyValue[1].equals("gzip")){
                            byte[] compresedBytes = strData.substring(bodyIndex).getBytes();
                            body = PacketCodec2.decodeString(PacketCodec2.gunzip(compresedBytes));
                        }else{
                            body = strData.substring(bodyIndex);
                        }
                    }
                }
                resp.content = body;
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(strData.contains("Func:") && strData.contains("Sno")){
            String rest = strData.substring(strData.indexOf("Func:")+5);
            resp.func = rest.substring(0,rest.indexOf("\r\n")).trim();
            rest = rest.substring(rest.indexOf("\r\n")+2);
            resp.requestId = Integer.parseInt(rest.substring(rest.indexOf("Sno:")+4,rest.indexOf("\r\n")).trim());
            resp.content = strData;
        }
        return resp;

    }

    public TelegramResponse parseBinaryPacket(Packet packet) {
        TelegramResponse response = new TelegramResponse();
        byte[] responseData = packet.payload;
        byte[] data = null;
        int offset = 4;

        if(responseData == null || responseData.length < 4){
            return response;
        }

        // The top bit of byte 3 is the compression flag; it is cleared in the caller's payload
        // array itself before bytes 0–3 are read as the request id, and since the byte is signed,
        // a set bit shifts to -1, not 0.
        byte kindFlag = responseData[3];
        byte a = 127;
        responseData[3] = (byte)(kindFlag & a);
        response.requestId = PacketCodec2.readIntLE(responseData, 0);
        if((kindFlag >> 7) == 0){
            // Example: payload 05 00 00 00 'A' 'B' 03 'x' gives func AB, offset 7 and data 'x';
            // with no 03 byte, func stays null and data is everything after byte 3.
            for(int i = 4;i < responseData.length;++i){
                if(responseData[i] == 3){
                    response.func = PacketCodec2.decodeStringRange(responseData, 4, i - 4);
                    offset = i + 1;
                    break;
                }
            }
            data = new byte[responseData.length - offset];
            System.arraycopy(responseData, offset, data, 0, data.length);
        }else{
            try {
                // If inflating fails, data and so rawData stay null.
                data = PacketCodec2.inflateFrom(responseData, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        response.rawData = data;

        return response;
    }

    public TelegramResponse decodeResultPacket(Packet packet) {
        TelegramResponse response = null;
        boolean debug = (AppLog.level > 0);
        byte[] responseData = packet.payload;
        byte[] data = null;

        response = new TelegramResponse();
        response.func = packet.funcId;
        response.funcId = packet.funcId;
        response.requestId = packet.codes[0];

        if(responseData == null || responseData.length < 4){
            return markMalformed(response, packet);
        }

        // A zero error code means a length word and data follow; any other code means bytes 4
        // onward are message text, and resultCode keeps its default.
        response.errorCode = PacketCodec2.readIntLE(responseData, 0);

        if(response.errorCode == 0){
            // When codes[2] is 110100 the bytes after offset 8 are used as they are; otherwise the
            // int at offset 4 is the inflated size, and a value above 9999999 returns -8889 before
            // inflateBytes is called.
            if(responseData.length < 8){
                return markMalformed(response, packet);
            }
            //if status = 0 , Check if the content is not compressed.
            if(packet.codes[2] == 110100){
                data = PacketCodec2.copyRange(responseData, 8, responseData.length - 8);
            }else{
                try {
                    int dataLength = PacketCodec2.readIntLE(responseData, 4);
                    if(dataLength > 9999999){
                        if(AppLog.isEnabled()){
                            Log.e("Drateto", "***********************************");
                            Log.e("Drateto", "DratetoParser parser error , might cause out of memory.{FUNCID:"+packet.funcId+";SERVERNAME="+packet.serverName+";DataLength:"+dataLength+"}");
                            Log.e("Drateto", "***********************************");
                        }
                        response.resultCode = -8889;
                        response.message = "("+response.resultCode+")"+packet.serverName+"\u96fb\u6587("+packet.funcId+")\u89e3\u58d3\u7e2e\u8cc7\u6599\u9577\u5ea6\u904e\u5927("+dataLength+")\u5931\u6557!";
                        return response;
                    }
                    data = PacketCodec2.inflateBytes(PacketCodec2.copyRange(responseData, 8, responseData.length - 8), dataLength);
                } catch (Exception e) {
                    response.resultCode = -8888;
                    response.message = "("+response.resultCode+")"+packet.serverName+"\u96fb\u6587\u89e3\u58d3\u7e2e\u5931\u6557!";
                    return response;
                }
            }

            // Data needs at least 11 bytes: a ten-byte function id field, zero-terminated if
            // shorter, then a flag byte at offset 10; with no zero in the first ten bytes, func
            // keeps packet.funcId.
            if(data == null || data.length < 11){
                return markMalformed(response, packet);
            }

            // get funcid
            for(int i = 0;i < 10;i ++){
                if(data[i] == 0){
                    response.func = PacketCodec2.decodeStringRange(data, 0, i);
                    break;
                }
            }

            // flag == 0
            if(data[10] == 0){
                // header
                if(data.length < 19){
                    return markMalformed(response, packet);
                }
                response.resultCode = PacketCodec2.readIntLE(data, 11);
                // The declared length is clamped to the bytes after offset 19: with 25 bytes of
                // data and a declared 100, only 6 are decoded; a negative value becomes 0.
                int messageLength = Math.max(0, Math.min(PacketCodec2.readIntLE(data, 15), data.length - 19));
                response.message = "("+response.resultCode+")"+PacketCodec2.decodeStringRange(data, 19, messageLength);
                if(debug) AppLog.debug("("+response.resultCode+")"+PacketCodec2.decodeStringRange(data, 19, messageLength));
            }else{
                // A nonzero flag means the bytes after offset 10 are raw result data.
                response.rawData = PacketCodec2.copyRange(data, 11, data.length - 11);
                if(debug) AppLog.debug("data=="+PacketCodec2.decodeString(response.rawData));
            }

        }else{
            response.message = "("+response.errorCode+")"+PacketCodec2.decodeStringRange(responseData, 4, responseData.length - 4);
            if(debug) AppLog.debug("("+response.errorCode+")"+PacketCodec2.decodeStringRange(responseData, 4, responseData.length - 4));
        }

        // for packet check code.
        if(!TextUtils.isEmpty(packet.lastCheckCode)){
            // Runs only when lastCheckCode is set, and the early returns above skip it; checkCode
            // is preferred, and the chosen value goes to both response fields.
            String checkCode = "";
            if(!TextUtils.isEmpty(packet.checkCode)){
                checkCode = packet.checkCode;
            }else if(!TextUtils.isEmpty(packet.lastCheckCode)){
                checkCode = packet.lastCheckCode;
            }
            response.lastCheckCode = checkCode;
            response.checkCode = checkCode;
        }

        return response;
    }

    /**
     * Shared failure result: resultCode -8888 and a message prefixed with that code and the server
     * name.
     */
    private TelegramResponse markMalformed(TelegramResponse response, Packet packet) {
        response.resultCode = -8888;
        response.message = "("+response.resultCode+")"+packet.serverName+"\u96fb\u6587\u89e3\u58d3\u7e2e\u5931\u6557!";
        return response;
    }

}
