/*
 * Reads stock quotes aloud. A background thread polls a shared list of STKItem objects and
 * announces each one whose soundOn flag is set, using either Android TextToSpeech or a WAV file
 * spliced together from per-character clips and played with MediaPlayer. start7 resets the speech
 * queues and starts the thread that runs run(); stop shuts down the engine, drops the queues, ends
 * any playback wait and interrupts the thread. When a character clip is missing, it is requested
 * through PublishTelegram, and onMessage stores the returned file bytes under the reply's name.
 * Engine speech goes through queueSpeech and the utterance listener, and both lock on this
 * instance; player and playbackDone are volatile so that the polling thread can see what the
 * MediaPlayer callbacks set.
 */
package favorite;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import app.util.PhoneDialer;

import app.navigation.StockAppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.prefs2.EncryptedPreferences;

import app.net.Listener;
import app.net.TelegramResponse;

import app.telegram.QueryBuilder;

/**
 * Runnable supplies the polling loop, and Listener receives the replies to clip download requests
 * sent with this object as the callback.
 */
public class FinanceSpeaker implements Runnable, Listener {

    /**
     * Volatile because stop() clears it on the caller's thread while run() reads it on the polling
     * thread.
     */
    private volatile boolean running;
    /**
     * Owned by the caller through setItems and setItem; start7 sets it to null, so nothing is
     * announced until a list is supplied after starting.
     */
    private ArrayList<STKItem> items;
    /**
     * Localized words and units; every lookup below passes a default, so a missing key falls back
     * to the built-in Chinese text.
     */
    private Properties props;
    private Context context;
    /**
     * The clip currently playing, or null; playWave's wait loop ends as soon as this becomes null.
     */
    private volatile MediaPlayer player = null;
    /**
     * When true, playWave returns at once, so the wave path stays silent, but run() still clears
     * each item's soundOn flag.
     */
    public Boolean muted = false;
    /**
     * Set false before each clip and true by stopPlayback; it is the second exit condition of
     * playWave's wait loop.
     */
    private volatile boolean playbackDone;
    /**
     * Set from the package check at construction and set to false if engine init fails, which
     * sends later items down the wave path.
     */
    protected volatile Boolean ttsInstalled; // 裝置是否安裝語音引擎
    protected String ttsPackage = "com.google.android.tts";
    protected TextToSpeech tts; // 語音引擎
    /**
     * True only after a successful onInit; while false, queueSpeech holds texts in the queue
     * instead of speaking.
     */
    private boolean ttsReady;
    protected EncryptedPreferences settings; // 存設定資料
    /**
     * 財經播音 開關
     */
    protected Boolean financeTtsEnabled;
    /**
     * Non-null between start7 and stop; stop() uses it to decide whether there is anything to shut
     * down.
     */
    private Thread thread;

    /**
     * Loads messages, checks for the engine package and reads the TTS setting up front, so later
     * changes to the setting are not seen by this instance.
     */
    public FinanceSpeaker(Context context){
        this.context = context;
        props = AppConfigHelper.getMessages(this.context);
        ttsInstalled = isPackageInstalled(this.context, ttsPackage);
        settings = new EncryptedPreferences(context);
        settings.initDefault();
        financeTtsEnabled = settings.getBoolean3("FinanceTTSSetting", true);
        pendingUtterances = new ConcurrentLinkedQueue<>();
        pendingTexts = new HashMap<>();
    }

    /**
     * Null-safe: an item is spoken only if it has no error and its soundOn flag is raised.
     */
    private boolean isSpeakable(STKItem item) {
        return item != null && item.error == null && item.soundOn;
    }

    /**
     * Spaces are stripped, and each character that has an entry in the map must have a clip that
     * opens. Characters with no entry are ignored. A download is requested for every missing
     * occurrence, and the method does not wait for the reply. It returns false if any clip was
     * missing, so the caller falls back to the code for now and retries on a later announcement.
     */
    private boolean ensureWaveFiles(HashMap<Character, String> map, String productName) {
        String nameWithoutOther = productName.replaceAll(" ", "");
        int productNameSize = nameWithoutOther.length();
        boolean result = true;
        for (int i = 0; i < productNameSize; i++) {
            char c = nameWithoutOther.charAt(i);
            if (map.containsKey(c)) {
                String fileName = map.get(c);
                FileDescriptor descriptor = getWaveDescriptor(fileName);
                if (null == descriptor) {
                    PublishTelegram.getInstance().sendStockQuery("S", QueryBuilder.getInstance().buildFileQuery(fileName, "00000000000000", "AWAVE", ".wav", CommonInfo.appVersion), this);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Turns the integer part into a digit-and-unit reading, keeping the digits as ASCII. Example
     * "630.00": the loop gives "6百3十0", the trailing zero is stripped to "6百3十", and ".00" is
     * re-appended unchanged, giving "6百3十.00".
     */
    private String toChineseNumber(String value) {
        if (value == null) {
            return "";
        }
        // Inputs of one character skip all of this: "0" and any single digit are returned as they
        // are.
        if (value.length() > 1) {
            boolean hasMinusSign = false;
            if (value.charAt(0) == '-') {
                value = value.substring(1);
                hasMinusSign = true;
            }
            int indexDot = value.indexOf(".");
            if (indexDot == -1) {
                indexDot = value.length();
            }
            StringBuilder tmp = new StringBuilder();
            char TEN = props.getProperty("TEN", "十").charAt(0);
            char TWO = props.getProperty("TWO", "兩").charAt(0);
            // n counts digit positions from the rightmost integer digit; each nonzero digit is
            // followed by its unit: 2 and 6 ten, 3 and 7 hundred, 4 and 8 thousand, 5
            // ten-thousand, 9 hundred-million, 10 the TRILLION word. Zero digits get no unit.
            int n = 1;
            for (int i = indexDot - 1; i > -1; i--) {
                char c = value.charAt(i);
                if (c != '0') {
                    if (n == 2 || n == 6) {
                        tmp.insert(0, TEN);
                    } else if (n == 3 || n == 7) {
                        tmp.insert(0, props.getProperty("HUNDRED", "百"));
                    } else if (n == 4 || n == 8) {
                        tmp.insert(0, props.getProperty("THOUSAND", "千"));
                    } else if (n == 5) {
                        tmp.insert(0, props.getProperty("MILLION", "萬"));
                    } else if (n == 9) {
                        tmp.insert(0, props.getProperty("BILLION", "億"));
                    } else if (n == 10) {
                        tmp.insert(0, props.getProperty("TRILLION", "兆"));
                    }
                }
                tmp.insert(0, c);
                n++;
            }
            String check = props.getProperty("ONE_TEN", "1十");
            // A leading "1十" loses its "1", so "12" built as "1十2" reads "十2". A leading "2" not
            // followed by TEN becomes TWO, so "200" becomes "兩百00" before the zeros are stripped.
            if (tmp.indexOf(check) == 0) {
                tmp.deleteCharAt(0);
            } else if (tmp.length() > 1 && tmp.indexOf("2") == 0 && tmp.charAt(1) != TEN) {
                tmp.setCharAt(0, TWO);
            }
            //sample:630.00,remove the zero
            int zeroFirstIdx = -1;
            int hasPointIdx = tmp.length() - 1;
            for (int i = hasPointIdx; i > -1; i--) {
                if (tmp.charAt(i) == '0') {
                    zeroFirstIdx = i;
                } else {
                    break;
                }
            }
            // Trailing zero digits are dropped only when something precedes them, so a run of
            // zeros starting at position 0 is kept.
            if (zeroFirstIdx > 0) {
                String toEnd = tmp.substring(0, zeroFirstIdx);
                tmp.delete(0, tmp.length());
                tmp.append(toEnd);
            }
            // The search starts at index 1 because position 0 was handled above. An inner "2"
            // becomes TWO unless it touches TEN, and the last character is never changed: "1222"
            // becomes "1千兩百2十2".
            int endIdx = tmp.length() - 1;
            int idx = 0;
            while (true) {
                idx = tmp.indexOf("2", idx + 1);
                if (idx > -1) {
                    if (idx > 0 && idx < endIdx) {
                        if (tmp.charAt(idx - 1) != TEN && tmp.charAt(idx + 1) != TEN) {
                            tmp.setCharAt(idx, TWO);
                        }
                    }
                } else {
                    break;
                }
            }
            // The minus sign removed earlier comes back as the MINUS word, which defaults to
            // empty.
            if (1 == (hasMinusSign ? 1 : 0)) {
                tmp.insert(0, props.getProperty("MINUS", ""));
            }
            return tmp.toString() + value.substring(indexDot);
        } else if (value.equals("0")) {
            return "0";
        } else {
            return value;
        }
    }

    /**
     * A null list or any exception from size() counts as empty, so callers can loop without null
     * checks.
     */
    private int getItemCount() {
        if (items != null) {
            try {
                return items.size();
            } catch (Exception e) {
                // fall through
            }
        }
        return 0;
    }

    /**
     * Returns null for a missing list or an index at or beyond the current size; callers filter
     * this through isSpeakable.
     */
    private STKItem getItem(int index) {
        if (items != null && index < getItemCount())
            return items.get(index);
        return null;
    }

    /**
     * A null result is treated elsewhere as a clip that is not yet stored locally.
     */
    private FileDescriptor getWaveDescriptor(String word) {
        return StockAppUtils.openFileDescriptor(context, word);
    }

    /**
     * Builds a string in which each character is a key into charNameMap, naming the clip to play.
     * synthesizeAndPlay skips characters that have no entry.
     */
    private String buildSoundText(HashMap<Character, String> map, StringBuffer buffer, STKItem stkItem) {
        String commid = stkItem.code;
        String commidName = stkItem.name;
        buffer.setLength(0);
        // Once all of a name's clips have been found, the item is marked and later calls skip the
        // file checks. Only the first build removes '/' from the name; later builds append it
        // unchanged.
        if (stkItem.productNameSoundFileExist) {
            buffer.append(commidName);
        } else {
            boolean productSoundFileExist = ensureWaveFiles(map, commidName);
            if (productSoundFileExist) {
                stkItem.productNameSoundFileExist = true;
                buffer.append(commidName.replaceAll("/", ""));
            } else {
                buffer.append(commid.replace("/", "").replace("*", ""));
            }
        }
        // Greek letters act as marker characters between sections; they produce sound only if
        // charNameMap has clips for them.
        buffer.append('α');
        // A missing or "0" deal price falls to the previous-close reading below.
        if (stkItem.deal != null && !stkItem.deal.equals("0")) {
            buffer.append(toChineseNumber(stkItem.deal));
            buffer.append('β');
            double ud = 0.0d;
            if (stkItem.upDnPrice != null && AppConfigHelper.isNumeric(stkItem.upDnPrice)) {
                ud = Double.valueOf(stkItem.upDnPrice).doubleValue();
            }
            // The change value is made negative when the flag is "-", so the sign test below picks
            // up or down, e.g. "1.50" with flag "-" gives ud = -1.5.
            if (stkItem.upDnFlag != null && stkItem.upDnFlag.equals("-") && ud > 0.0d) {
                ud *= -1.0d;
            }
            // A deal equal to the limit-up price wins over the change amount; a deal equal to the
            // limit-down price comes next.
            if (stkItem.upPrice == null || stkItem.deal == null || !stkItem.upPrice.equals(stkItem.deal)) {
                if (stkItem.downPrice == null || stkItem.deal == null || !stkItem.downPrice.equals(stkItem.deal)) {
                    if (ud > 0.0d) {
                        buffer.append(props.getProperty("UPP", "上漲"));
                        // The absolute amount goes through float formatting, so "-1.50" is spoken
                        // as "1.5".
                        buffer.append(Math.abs(Float.parseFloat(stkItem.upDnPrice)));
                    } else if (ud < 0.0d) {
                        buffer.append(props.getProperty("DNP", "下跌"));
                        buffer.append(Math.abs(Float.parseFloat(stkItem.upDnPrice)));
                    } else {
                        buffer.append(props.getProperty("BAL", "平盤"));
                    }
                } else {
                    buffer.append(props.getProperty("DOWN_PRICE", "跌停"));
                }
            } else {
                buffer.append(props.getProperty("UP_PRICE", "漲停"));
            }
        } else {
            buffer.append(props.getProperty("YCLOSE", "昨收"));
            buffer.append(toChineseNumber(stkItem.yClose));
        }
        buffer.append('γ');
        buffer.append('δ');
        buffer.append('ε');
        return buffer.toString();
    }

    /**
     * 組出給語音引擎念的字串
     */
    private String buildTtsText(StringBuffer buffer, STKItem stkItem) {
        String commid = stkItem.code;
        String commidName = stkItem.name;
        buffer.setLength(0);
        // Falls back to the code with '/' and '*' removed when the name is empty.
        if (!TextUtils.isEmpty(commidName))
            buffer.append(commidName);
        else
            buffer.append(commid.replace("/", "").replace("*", ""));
        // Triple commas give the engine pauses between sections.
        buffer.append(",,,");// 用逗號分隔
        // Same decision order as buildSoundText, but numbers are passed as raw text for the engine
        // to read and limit prices are checked first in one chain.
        if (stkItem.deal != null && !stkItem.deal.equals("0")) {
            buffer.append(stkItem.deal);
            buffer.append(",,,");
            double ud = 0.0d;
            if (stkItem.upDnPrice != null
                    && AppConfigHelper.isNumeric(stkItem.upDnPrice))
                ud = Double.valueOf(stkItem.upDnPrice);
            if (stkItem.upDnFlag != null && stkItem.upDnFlag.equals("-")
                    && ud > 0.0d)
                ud *= -1;
            if (stkItem.upPrice != null && stkItem.deal != null
                    && stkItem.upPrice.equals(stkItem.deal))
                buffer.append(props.getProperty("UP_PRICE", "漲停"));// 漲停
            else if (stkItem.downPrice != null && stkItem.deal != null
                    && stkItem.downPrice.equals(stkItem.deal))
                buffer.append(props.getProperty("DOWN_PRICE", "跌停"));// 跌停
            else if (ud > 0.0d) {
                buffer.append(props.getProperty("UPP", "上漲"));// 上漲
                buffer.append(Math.abs(Float
                        .parseFloat(stkItem.upDnPrice)));
            } else if (ud < 0.0d) {
                buffer.append(props.getProperty("DNP", "下跌"));// 下跌
                buffer.append(Math.abs(Float
                        .parseFloat(stkItem.upDnPrice)));
            } else
                buffer.append(props.getProperty("BAL", "平盤"));// 平盤
        } else {
            buffer.append(props.getProperty("YCLOSE", "昨收"));
            buffer.append(stkItem.yClose);
        }
        buffer.append(",,,");
        return buffer.toString();
    }

    /**
     * Blocks the calling thread until stopPlayback sets playbackDone or clears player, from a
     * completion or error callback or from stop(). Each clip therefore finishes before the next
     * one starts. When muted, or when the clip cannot be started, it returns at once.
     */
    private void playWave(HashMap<Character, String> map, FileDescriptor descriptor) {
        if (!muted) {
            boolean started = false;
            try {
                // Cleared before creating the player, so a true left over from the previous clip
                // cannot end this wait early.
                playbackDone = false;
                player = new MediaPlayer();
                player.setDataSource(descriptor);
                player.setLooping(false);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                int volume = PhoneDialer.getVolume(context, AudioManager.STREAM_MUSIC);
                player.setVolume(volume, volume);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // stopPlayback releases the player and ends the wait loop below.
                        stopPlayback();
                    }

                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        stopPlayback();
                        // Returning false makes MediaPlayer also call the completion listener; the
                        // second stopPlayback then finds player null and only sets the flag again.
                        return false;
                    }

                });
                player.prepare();
                player.start();
                started = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A player that failed to start is released and cleared, so the wait loop below exits
            // at once.
            if (!started) {
                MediaPlayer failed = player;
                player = null;
                if (failed != null) {
                    failed.release();
                }
            }
            // 等待播放結束
            while (!playbackDone && player != null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                }
            }
        }
    }

    /**
     * 使用語音引擎播音
     *
     * @param stkItem
     */
    private synchronized void speakWithTts(final STKItem stkItem) {
        // The text is built before the engine exists, so the init callback can speak it. If init
        // fails, the engine is dropped and the item is flagged again, so the polling thread plays
        // it and later items by wave synthesis.
        final String text = buildTtsText(new StringBuffer(), stkItem);
        // Engine init is asynchronous, so the first item is spoken from onInit. Items arriving
        // before then find tts non-null but ttsReady false and are queued.
        if (tts == null) {
            ttsReady = false;
            tts = new TextToSpeech(context,
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            synchronized (FinanceSpeaker.this) {
                                if (status == TextToSpeech.SUCCESS) {
                                    ttsReady = true;
                                    // The item code is the utterance id, so a newer quote for the
                                    // same stock replaces its pending text instead of adding
                                    // another entry.
                                    queueSpeech(stkItem.code, text);
                                } else {
                                    if (tts != null) {
                                        tts.shutdown();
                                        tts = null;
                                    }
                                    ttsInstalled = false;
                                    stkItem.soundOn = true;
                                }
                            }
                        }
                    }, "com.google.android.tts");
            // The listener is attached right after construction so that onDone can drain the queue
            // once the first utterance ends.
            tts.setOnUtteranceProgressListener(utteranceListener);
        } else {
            queueSpeech(stkItem.code, text);
        }
    }

    /**
     * 以音檔組合成一個新音檔後播放
     *
     * @param stkItem
     */
    private void synthesizeAndPlay(STKItem stkItem) {
        StringBuffer sb = new StringBuffer();
        // Each character of this text chooses one clip from charNameMap.
        String text = buildSoundText(CommonInfo.charNameMap, sb, stkItem);
        char[] textChars = text.toCharArray();
        int textCharsLen = textChars.length;

        // wave header of the first file
        byte[] header = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (int i = 0; i < textCharsLen; i++) {
            if (CommonInfo.charNameMap.containsKey(textChars[i])) {
                String file = CommonInfo.charNameMap.get(textChars[i]);
                // read file bytes
                byte[] fBytes = AppConfigHelper.readFileBytes(context, file);
                if (null != fBytes) {
                    // The first 40 header bytes are taken only from a clip at index 0; if the
                    // first character has no entry or no stored clip, header stays null and
                    // nothing is written or played.
                    if (i == 0) {
                        header = new byte[40];
                        System.arraycopy(fBytes, 0, header, 0, 40);
                    }
                    // 校正音檔長度資訊
                    int dataSize = StockAppUtils.readIntLittleEndian(fBytes, 40) - 1;
                    if (i == textCharsLen - 1){
                        dataSize ++;
                    }
                    // 把音檔資料寫入新音檔的內容
                    os.write(fBytes, 44, dataSize);
                } else {
                    // A clip that is missing is requested for next time, and this announcement
                    // plays without it.
                    file = QueryBuilder.getInstance().buildFileQuery(file, "00000000000000", "AWAVE", ".wav", CommonInfo.appVersion);
                    PublishTelegram.getInstance().sendStockQuery("S", file, FinanceSpeaker.this);
                }
            }
        }
        if (null != header) {
            try {
                // 校正音檔長度標頭資訊
                byte[] data = os.toByteArray();
                // The RIFF size is the data length plus the 36 header bytes after the size field,
                // e.g. 20000 data bytes give 20036, which is written into bytes 4 to 7.
                int wavefileSize = data.length + 36;
                byte[] wavefileSizeBytes = StockAppUtils.intToBytes(wavefileSize);
                header[4] = wavefileSizeBytes[0];
                header[5] = wavefileSizeBytes[1];
                header[6] = wavefileSizeBytes[2];
                header[7] = wavefileSizeBytes[3];
                // 寫新檔案
                FileOutputStream fos = context.openFileOutput("tmpWaveFile", Context.MODE_PRIVATE);
                fos.write(header);
                fos.write(StockAppUtils.intToBytes(data.length));
                fos.write(os.toByteArray());
                fos.flush();
                fos.close();

                // 播放語音
                playWave(CommonInfo.charNameMap, getWaveDescriptor("tmpWaveFile"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onMessage(TelegramResponse result) {
        TelegramResponse ti = result;
        if (ti.resultCode == 0 && ti.errorCode == 0) {
            Bundle bundle = ParserTelegram.parsePacketHeader(ti.rawData);
            if (bundle != null) {
                if (bundle.getByte("STATUS") == 0 || bundle.getByte("STATUS") == 1) {
                    String name = bundle.getString("NAME");
                    // The name comes from the reply, so it must pass isPlainFileName before it is
                    // used as a file name in app storage.
                    if (bundle.containsKey("DATA") && isPlainFileName(name)) {
                        AppConfigHelper.writeFileBytes(context, name, bundle.getByteArray("DATA"));
                    }
                }
            }
        }
    }

    /**
     * Accepts only a bare file name: no separators of either kind, not "." or "..", and unchanged
     * by File.getName, so the write cannot leave the target directory.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..")
                && name.equals(new File(name).getName());
    }

    /**
     * True when PackageManager knows the package; NameNotFoundException is taken to mean it is not
     * installed.
     */
    public Boolean isPackageInstalled(Context context, String TTS_PACKAGE) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(TTS_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (info != null)
            return true;
        else
            return false;
    }

    /**
     * Called from the MediaPlayer callbacks and from stop(); both flags are set, so playWave's
     * wait ends whichever one it checks first.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
        }
        playbackDone = true;
        player = null;
    }

    /**
     * Takes the caller's list itself; run() reads it on the polling thread, and null silences
     * announcements.
     */
    public void setItems(ArrayList<STKItem> items) {
        this.items = items;
    }

    /**
     * 輪詢商品清單，播報 soundOn 的商品
     */
    @Override
    public void run() {
        // Runs until stop() clears running; each pass re-reads the item count, so the list may
        // grow, shrink or be replaced between items.
        while (running) {

            for (int i = 0; i < getItemCount(); i++) {

                STKItem item = getItem(i);

                if (isSpeakable(item)) {//works and soundoff
                    // The flag is cleared before speaking, so an item is announced once per time
                    // something sets soundOn again; a failed engine init sets it again.
                    item.soundOn = false;
                    // Loads the character-to-clip map on first need, or again if it is empty.
                    if (CommonInfo.charNameMap == null || CommonInfo.charNameMap.isEmpty()) {
                        AppConfigHelper.loadSoundMap(context);
                    }
                    // 是否安裝語音引擎
                    if (null != ttsInstalled && ttsInstalled) {
                        // 是否設定開啟
                        if (financeTtsEnabled) {
                            speakWithTts(item);
                        } else {
                            synthesizeAndPlay(item);
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        synthesizeAndPlay(item);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {

                        }
                    }
                }


                // Lets stop() end a pass partway through instead of after the whole list.
                if (!running) {

                    break;
                }


            }//for

            try {
                // 50 ms pause between passes over the list.
                Thread.sleep(50);

            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Clears the item list and any leftover queued speech, then starts a new polling thread; call
     * setItems afterwards to give it quotes.
     */
    public synchronized void start7() {
        setItems(null);
        // 初始化 開始前播放的東西的容器
        if (pendingUtterances == null) {
            pendingUtterances = new ConcurrentLinkedQueue<>();
        } else {
            pendingUtterances.clear();
        }
        if (pendingTexts != null) {
            pendingTexts.clear();
        } else {
            pendingTexts = new HashMap<>();
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Does nothing unless started. The engine is shut down first so onDone returns early, the
     * queues are dropped (queueSpeech rebuilds them), and stopPlayback ends any playWave wait
     * before the thread is interrupted. It does not wait for the thread to end.
     */
    public synchronized void stop() {
        if (thread != null) {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
                ttsReady = false;
            }
            if (null != pendingUtterances) {
                pendingUtterances.clear();
                pendingUtterances = null;
            }
            if (null != pendingTexts) {
                pendingTexts.clear();
                pendingTexts = null;
            }
            running = false;
            stopPlayback();
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Chains engine speech: each finished utterance starts the oldest queued id with its latest
     * text, so queued quotes play one after another.
     */
    private UtteranceProgressListener utteranceListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String arg0) {
            synchronized (FinanceSpeaker.this) {
                // After stop() the engine is gone and nothing more is spoken.
                if (tts == null) {
                    return;
                }
                if (null != pendingUtterances && !pendingUtterances.isEmpty() && null != pendingTexts) {
                    String utteranceId = pendingUtterances.poll();
                    speakNow(utteranceId, pendingTexts.get(utteranceId));
                }
            }
        }

        @Override
        public void onError(String arg0) {

        }

        @Override
        public void onStart(String arg0) {

        }
    };

    // 語音引擎播放中時，待播的 utterance id 排隊，播完一筆再取出下一筆
    protected ConcurrentLinkedQueue<String> pendingUtterances = new ConcurrentLinkedQueue<>();
    /**
     * Maps each queued utterance id to the text to speak when onDone polls that id.
     */
    protected HashMap<String, String> pendingTexts = new HashMap<>();// 這組string 是要播出來的

    /**
     * If the engine is busy or not yet initialized, the id is queued only once, and its text is
     * overwritten so that only the newest quote is read. If the engine is ready and idle, the text
     * is spoken at once. A null text or a missing engine is ignored.
     */
    private synchronized void queueSpeech(String utteranceId, String text) {
        if (tts != null && text != null) {
            // stop() 後容器為 null，需要時重新建立
            if (pendingUtterances == null) {
                pendingUtterances = new ConcurrentLinkedQueue<>();
            }
            if (pendingTexts == null) {
                pendingTexts = new HashMap<>();
            }
            // While the engine is busy or not ready, the id waits in the queue for onDone to pick
            // it up.
            if (!ttsReady || tts.isSpeaking()) {
                if (!pendingUtterances.contains(utteranceId)) {
                    pendingUtterances.add(utteranceId);
                }
                // 同一 id 只保留最新的字串，在佇列播到時從這個容器取出
                pendingTexts.put(utteranceId, text);
            } else {
                speakNow(utteranceId, text);
            }
        }
    }

    /**
     * QUEUE_ADD appends to the engine's own queue; the id is passed both in the bundle and as the
     * argument, so onDone reports it.
     */
    private void speakNow(String utteranceId, String text) {
        if (tts == null) {
            return;
        }
        Bundle param = new Bundle();
        param.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        tts.speak(text, TextToSpeech.QUEUE_ADD, param,
                utteranceId);
    }

    /**
     * Replaces an item in place; an index past the end, or a null list, is ignored.
     */
    public void setItem(int index, STKItem item) {
        if (items != null && index < getItemCount())
            items.set(index, item);
    }

}
