/*
 * Speaks stock quotes aloud by joining prerecorded WAV clips. A worker thread started by start10
 * walks the list given to setData. For each flagged item whose data changed, it turns the name or
 * code, the price and the change into a string of characters, maps each character through
 * PageHelper.charMap to a clip file, joins the clips' samples under one rebuilt header in a
 * private temporary file, and plays that file with MediaPlayer, blocking until it ends. Clips
 * missing on disk are requested from the shared NetworkClient, and the listener registered in
 * start10 decodes downloaded Base64 clips into storage for later passes. stop ends the loop,
 * releases the current player and interrupts the thread.
 */
package app.widget.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.drateto.appwidget.WidgetSTKData;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net2.StringResourceIds;
import callback.ResultCallback;
import widget2.PageHelper;
import stockapi.Base64Decoder;

public class SoundPlayer implements Runnable {
    private static final String TAG = "c";
    /**
     * Gates every debug log call; it defaults to false.
     */
    private static boolean DEBUG;

    private Context context;
    /**
     * Current player, or null when idle; it is written under the object lock and polled without it
     * by the wait loop in playDescriptor, hence volatile.
     */
    private volatile MediaPlayer player = null;

    /**
     * Set by stopPlayback when a clip finishes, fails or is stopped; playDescriptor spins until it
     * turns true.
     */
    private volatile boolean playbackDone;
    private Thread thread;
    /**
     * Items to announce; setData replaces the list wholesale and the worker thread reads it
     * through getItemCount and getItem.
     */
    private List<WidgetSTKData> items;
    /**
     * Loop flag for run, cleared by stop from another thread.
     */
    private volatile boolean running;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * An item is eligible only while its soundFlag is set; run clears the flag once the item is
     * announced.
     */
    private boolean isReady(WidgetSTKData item) {
        return item != null && item.soundFlag;
    }


    /**
     * Returns true only when every character of sNameList that has an entry in soundMap also has
     * its clip file present. Characters without an entry are ignored and do not make the result
     * false. The loop keeps going after a miss, so each missing clip is requested from dataManager
     * in one pass.
     */
    private boolean hasAllSounds(HashMap<Character, String> soundMap, String sNameList) {

        sNameList = sNameList.replaceAll(" ", "");//特別把空格拿掉
        int len = sNameList.length();
        boolean hasAll = true;
        for (int i = 0; i < len; i++) {
            char keyword = sNameList.charAt(i);
            if (DEBUG)
                Log.d(TAG, "   is check keyword = " + keyword);
            if (soundMap.containsKey(keyword)) {
                String soundName = soundMap.get(keyword);
                if (DEBUG)
                    Log.d(TAG, "   is check soundMap.containsKey = " + keyword + "  soundName =   " + soundName);
                // getFileStreamPath resolves the name inside the app's private files directory.
                if (!context.getFileStreamPath(soundName).exists()) {
                    if (DEBUG)
                        Log.d(TAG, "   is not Find value of  = " + keyword);
                    dataManager.setWavFile(soundName);
                    dataManager.startRequest();
                    hasAll =false;
                }
            }
        }
        return hasAll;
    }
    //數字轉爲發音
    //example 54 to five-ten-four(54)
    private String numberToSpeech(String s) {
        // Single-character input is returned as is. Otherwise the integer part is read from its
        // last digit backwards; count is the digit's place (1 = units), each nonzero digit gets
        // its place marker inserted after it, and zeros stay bare. Example "105": '5' gives "5",
        // '0' gives "05", '1' at place 3 gives "1"+hundred+"05".
        if (s.length() > 1) {
            boolean isMinus = false;
            if (s.charAt(0) == '-') {
                s = s.substring(1);
                isMinus = true;
            }
            // lastIndex marks the end of the integer part; the fraction, point included, is
            // appended unchanged at the end.
            int lastIndex = s.indexOf(".");
            if (lastIndex == -1)
                lastIndex = s.length();
            StringBuilder sb = new StringBuilder();
            // Only the first character of the ten and two resources is used, because they are
            // compared and set as single chars.
            char ten = context.getResources().getString(StringResourceIds.appwidget_ten).charAt(0);
            char two = context.getResources().getString(StringResourceIds.appwidget_two).charAt(0);
            int count = 1;
            for (int i = lastIndex - 1; i > -1; i--, count++) {
                char c = s.charAt(i);
                if (c != '0') {
                    if (count == 2 || count == 6) {
                        sb.insert(0, ten);
                    }
                    else if (count == 3 || count == 7) {
                        sb.insert(0, context.getResources().getString(StringResourceIds.appwidget_hundred));
                    }
                    else if (count == 4 || count == 8) {
                        sb.insert(0, context.getResources().getString(StringResourceIds.appwidget_thousand));
                    }
                    else if (count == 5) {
                        sb.insert(0, context.getResources().getString(StringResourceIds.appwidget_million));
                    }
                    else if (count == 9) {
                        sb.insert(0, context.getResources().getString(StringResourceIds.appwidget_billion));
                    }
                    else if (count == 10) {
                        sb.insert(0, context.getResources().getString(StringResourceIds.appwidget_trillion));
                    }
                }
                sb.insert(0, c);
            }
            //十的特別處理，唸作"ten"而不是"one-ten"
            int oneTenIndex = sb.indexOf(context.getResources().getString(StringResourceIds.appwidget_one_ten));
            // When the text starts with the one_ten resource, its first character is dropped.
            // Otherwise a leading '2' not followed by the ten marker becomes the two character, so
            // "200" starts with two+hundred.
            if (oneTenIndex == 0) {
                sb.deleteCharAt(0);
            } else if (sb.length() > 1 && sb.indexOf("2") == 0 && sb.charAt(1) != ten)
                sb.setCharAt(0, two);
            //把結尾的0砍掉
            int start = -1;
            // Finds where the run of trailing '0' characters begins; start stays -1 when there is
            // none, and an all-zero result such as "00" is kept whole because start must be above
            // 0.
            for (int j = sb.length() - 1; j > -1; j--) {
                char c = sb.charAt(j);
                if (c == '0')
                    start = j;
                else
                    break;
            }
            if (start > 0) {
                String trimmed = sb.substring(0, start);
                sb.delete(0, sb.length());
                sb.append(trimmed);
            }
            // last is taken after trimming, so a '2' in final position is never rewritten; the
            // search begins at index 1 because the leading digit was handled above, and a '2' next
            // to the ten marker keeps its digit form.
            int last = sb.length() - 1;
            int index = 0;
            while (true) {
                index = sb.indexOf("2", index + 1);
                if (index > -1) {
                    //前後都不是「十」的 2 改用 two 的讀音
                    if (index > 0 && index < last && sb.charAt(index - 1) != ten && sb.charAt(index + 1) != ten)
                        sb.setCharAt(index, two);
                } else
                    break;
            }
            // Prefixes the minus resource when the input started with '-'.
            if (1 == (isMinus ? 1 : 0))
                sb.insert(0, context.getResources().getString(StringResourceIds.appwidget_minus));
            // Appends the untouched fraction, e.g. "12.5" ends with ".5".
            return sb.toString() + s.substring(lastIndex);
        } else {
            if (s.equals("0"))
                return "0";
            return s;
        }
    }

    //將int轉爲littleEndian
    public static byte[] toLittleEndianBytes(int value) {
        // Writes the value low byte first, the byte order of WAV header fields; 0x12345678 gives
        // 78 56 34 12.
        byte[] array = new byte[4];
        array[0] = (byte) (value & 0xff);
        array[1] = (byte) (value >> 8 & 0xff);
        array[2] = (byte) (value >> 16 & 0xff);
        array[3] = (byte) (value >> 24 & 0xff);
        return array;
    }

    //將littleEndian解為int
    public static int readLittleEndianInt(byte[] bArray, int start) {
        // Masking with 0xff stops a negative byte from sign-extending over the higher bytes; bytes
        // start to start+3 must exist.
        int b0 = bArray[start] & 0xff;
        int b1 = (bArray[start + 1] & 0xff) << 8;
        int b2 = (bArray[start + 2] & 0xff) << 16;
        int b3 = (bArray[start + 3] & 0xff) << 24;
        return b3 | b2 | b1 | b0;
    }

    private int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    private WidgetSTKData getItem(int index) {
        // Checks against the current list size, so an index past a shrunken list yields null,
        // which isReady rejects.
        if (items != null && index < getItemCount())
            return items.get(index);
        return null;
    }

    private FileDescriptor openLocalFd(String name) {
        return openFileFd(context, name);
    }

    //更新STK DATE 時進行此播放
    private String buildSoundSequence(HashMap<Character, String> soundMap, StringBuffer sb, WidgetSTKData Item) {
        String code = Item.getSid(); //代號 例 :2330
        String name = Item.getName(); //名稱 例 :台積電

        // Reuses the caller's buffer, so it is emptied first.
        sb.setLength(0);
        // Speaks the name only when all of its mapped clips are present; otherwise the code is
        // used while the missing clips are fetched.
        if (hasAllSounds(soundMap, name)) {
            if (DEBUG)
                Log.d(TAG, "    name  = " + name);
            sb.append(name.replaceAll("/", ""));//去掉股票名稱中的斜杠
        }
        else {
            sb.append(code.replaceAll("/", ""));
        }
        sb.append("\u03b1");
        // A missing or "0" price switches to announcing the previous close instead of price and
        // change.
        if (Item.getPrice() != null && !Item.getPrice().equals("0")) {
            sb.append(numberToSpeech(Item.getPrice()));
            sb.append("\u03b2");

            // The first character of the change text chooses the phrase: '+' and '-' add a
            // direction word plus the spoken amount, '*', '/' and '=' add a fixed phrase, and
            // anything else adds nothing. The text must be non-empty or substring throws.
            String prefix = Item.getChangeText().substring(0,1);

            if (prefix.equals("+")) {
                sb.append(context.getResources().getString(StringResourceIds.appwidget_upp));
                sb.append(numberToSpeech(Item.getChangeText().substring(1)));
            } else if (prefix.equals("-")) {
                sb.append(context.getResources().getString(StringResourceIds.appwidget_dnp));
                sb.append(numberToSpeech(Item.getChangeText().substring(1)));
            } else if (prefix.equals("*")) {
                sb.append(context.getResources().getString(StringResourceIds.appwidget_up_price));
            } else if (prefix.equals("/")) {
                sb.append(context.getResources().getString(StringResourceIds.appwidget_down_price));
            } else if (prefix.equals("=")) {
                sb.append(context.getResources().getString(StringResourceIds.appwidget_bal));
            }

        } else {
            sb.append(context.getResources().getString(StringResourceIds.appwidget_y_close));
            sb.append(numberToSpeech(Item.getPreClose()));
        }
        sb.append("\u03b3");
        sb.append("\u03b4");
        sb.append("\u03b5");
        return sb.toString();
    }

    /**
     * Returns the descriptor of a private app file, or null when it cannot be opened; IOException
     * also covers the file-not-found case.
     */
    public static FileDescriptor openFileFd(Context context, String name) {
        FileDescriptor fd = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(name);
            fd = fis.getFD();
        } catch (IOException e) {
            fd = null;
        }
        return fd;
    }

    /**
     * rate is passed to getStreamVolume as the stream type, and the current volume index of that
     * stream is returned.
     */
    public static int getStreamVolume2(Context context, int rate) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(rate);
    }

    /**
     * Prepares and starts a player under the object lock, then waits outside the lock, polling
     * every 10 ms until playbackDone is set or player is cleared. Every setup failure calls
     * stopPlayback, so the wait ends at once when the clip cannot play. Leaving the lock before
     * waiting lets the synchronized stopPlayback run from the callbacks or from stop.
     */
    private void playDescriptor(HashMap<Character, String> soundMap, FileDescriptor df) {

        synchronized (this) {
        try {
            // Reset before starting so the wait below does not see the previous clip's completion.
            playbackDone = false;
            player = new MediaPlayer();
            player.setDataSource(df);
            player.setLooping(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            int currVolume = getStreamVolume2(context, AudioManager.STREAM_MUSIC);
            player.setVolume(currVolume, currVolume);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (DEBUG) {
                        Log.d(TAG,  " @@ now~onCompletion");
                    }
                    stopPlayback();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (DEBUG) {
                        Log.d(TAG,  " @@ now~onError");
                    }
                    stopPlayback();
                    // Returning false makes MediaPlayer also call the completion listener, so
                    // stopPlayback runs twice; the second call finds player null and only sets the
                    // flag.
                    return false;
                }
            });
            if (DEBUG) {
                Log.d(TAG,  " @@ now~to play sound!!!");
            }
            // prepare is synchronous, so start runs only once the data source is ready.
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            stopPlayback();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }
        }

        //等待播放結束
        while (true) {
            // An interrupt is swallowed here; stop ends the wait by calling stopPlayback before it
            // interrupts.
            try {
                if (!playbackDone && player != null)
                    Thread.sleep(10);
                else
                    break;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Stops and releases the current player, then marks playback done. MediaPlayer.stop throws
     * IllegalStateException in some states; that is caught so release still runs.
     */
    private synchronized void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
        }
        playbackDone = true;
        player = null;
    }

    /**
     * True while a worker thread is held and its interrupt flag is clear; stop drops the
     * reference, so this returns false afterwards.
     */
    public boolean isPlaying() {
        if (thread != null) {
            if (thread.isInterrupted()) {
                thread = null;
                return false;
            } else
                return true;
        }
        return false;
    }

    @Override
    public void run() {
        StringBuffer sb = new StringBuffer();
        // Each pass visits every item, sleeping 200 ms after each one and 50 ms after the pass, so
        // an empty list still polls about every 50 ms.
        while (running) {
            for (int i = 0; i < getItemCount(); ++i) {
                WidgetSTKData soundItem = getItem(i);
                if (DEBUG) {
                    Log.d(TAG, " soundPlaySTKItem.isDataChanged()  =  " + soundItem.isDataChanged());
                }
                if (isReady(soundItem) && PageHelper.charMap != null) {
                    if (soundItem.isDataChanged()) {
                        // Cleared before playing so the item is announced once, until its
                        // soundFlag is set again.
                        soundItem.soundFlag = false;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        //組出播放字串
                        char[] buf = (buildSoundSequence(PageHelper.charMap, sb, soundItem)).toCharArray();
                        //header
                        byte[] header = null;
                        //串接所有file
                        for (int j = 0; j < buf.length; ++j) {
                            // Characters without a map entry contribute no audio.
                            if (PageHelper.charMap.containsKey(buf[j])) {
                                String file = PageHelper.charMap.get(buf[j]);
                                byte[] data = SoundFiles.readFile(context, file);
                                if (data != null) {
                                    //取出header
                                    if (header == null) {
                                        // The first clip read supplies the 40 header bytes up to
                                        // the data size field; later clips add only samples, so
                                        // all clips must share that format.
                                        header = new byte[40];
                                        System.arraycopy(data, 0, header, 0, 40);
                                    }
                                    // Bytes 40 to 43 hold the clip's data size and samples start
                                    // at byte 44. Every clip except the one for the string's final
                                    // character is cut by one byte, so clips of 1000 and 800 bytes
                                    // join to 1799.
                                    int csize = readLittleEndianInt(data, 40);
                                    if (j < buf.length - 1) {
                                        csize--;
                                    }
                                    bos.write(data, 44, csize);//bitstream
                                } else {
                                    // A clip that cannot be read is requested for download and
                                    // left out of this announcement.
                                    dataManager.setWavFile(file);
                                    dataManager.startRequest();
                                }
                            }
                        }
                        // Nothing is played when no clip could be read.
                        if (header != null) {
                            try {
                                if (DEBUG) {
                                    Log.d(TAG, "  header  is not null and ready to play");
                                }
                                int wavlen = bos.toByteArray().length;
                                //修改header的播放長度
                                byte[] wl = toLittleEndianBytes(wavlen + 36);
                                header[4] = wl[0];
                                header[5] = wl[1];
                                header[6] = wl[2];
                                header[7] = wl[3];


                                // Header, data size and samples go to one fixed private file that
                                // each announcement overwrites; it is closed before being reopened
                                // for reading.
                                FileOutputStream fos = context.openFileOutput("tmpWaveFile", Context.MODE_PRIVATE);
                                try {
                                    fos.write(header);//header
                                    wl = toLittleEndianBytes(wavlen);
                                    fos.write(wl);//chunksize

                                    fos.write(bos.toByteArray());//bitstream
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }

                                FileInputStream fis = context.openFileInput("tmpWaveFile");
                                try {
                                    // Blocks this thread until the clip ends, so announcements
                                    // never overlap; the stream is closed only after playback,
                                    // since the player reads through its descriptor.
                                    playDescriptor(PageHelper.charMap, fis.getFD());
                                } finally {
                                    fis.close();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Lets stop end the pass early instead of waiting through the remaining items.
                if (!running)
                    break;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * run reads this list live; passing null makes the loop idle.
     */
    public void setData(List<WidgetSTKData> list) {
        if (DEBUG) {
            Log.d(TAG,  "   SoundPlay setDATA ~~~~~  ");
        }
        this.items = list;
    }

    /**
     * Starts with no items, so nothing plays until setData supplies a list.
     */
    public void start10() {
        setData(null);
        running = true;
        thread = new Thread(this);
        thread.start();

        NetworkClient.setListener(new ResultCallback() {
            @Override
            public void onSuccess(int requestId, Object extra) {
                if (DEBUG) {
                    Log.d(TAG,   " is get ReCall");
                }
                try {
                    JSONObject root = null;
                    // getJSONObject and getJSONArray throw JSONException for a missing key, and
                    // the catch below handles it.
                    root = ((JSONObject) extra).getJSONObject("root");
                    if (root != null && root.getJSONArray("wav_files") != null) {

                        JSONArray ja = root.getJSONArray("wav_files");
                        for (int i  = 0; i < ja.length(); i++) {
                            JSONObject JObject =  ja.getJSONObject(i);
                            String fileBytes = JObject.getString("file_content");

                            Base64Decoder d = new Base64Decoder();

                            // The stored name is file_name up to its first dot; a name without a
                            // dot makes substring throw, and the catch then skips the remaining
                            // entries.
                            int dot0 = JObject.getString("file_name").indexOf(".");
                            if (DEBUG) {
                                Log.d(TAG,   " realName[0] = " + JObject.getString("file_name").substring(0,dot0));
                            }

                            String soundFileName = JObject.getString("file_name").substring(0,dot0);
                            // Names containing a path separator are skipped, so each clip is
                            // written under a plain file name.
                            if (soundFileName.indexOf('/') >= 0 || soundFileName.indexOf('\\') >= 0) {
                                continue;
                            }

                            SoundFiles.writeFile(context,soundFileName ,
                                    d.decode(fileBytes));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int requestId, Object extra) {
                if (DEBUG) {
                    Log.d(TAG,   " is get onRefreshFail");
                }
            }
        });
    }

    /**
     * Order matters: running is cleared so the loop exits, stopPlayback releases the player and
     * ends any wait in playDescriptor, and interrupt wakes the thread from its sleeps. A second
     * call does nothing because thread is then null.
     */
    public void stop() {
        if (thread != null) {
            running = false;
            stopPlayback();
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Shared NetworkClient instance; setWavFile names a missing clip and startRequest asks for it.
     */
    protected final NetworkClient dataManager = NetworkClient.getInstance();

}
