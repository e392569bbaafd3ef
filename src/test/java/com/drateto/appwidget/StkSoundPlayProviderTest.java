package com.drateto.appwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltafen.AppLogin;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import widget2.PageHelper;

/**
 * After the start and the login, the voice-play widget confirmed on its configuration page
 * (its default stock POW00) shows the stand-in's quote of the stock and the day's chart, which ends
 * at that price, and its sound button turns the spoken quotes on. The chart widget confirmed on its
 * page (StkChartConfig, which fetches the sound map) with its voice turned on plays the sound files
 * of its quote as the player reads it, once a new deal is made: name, price, rise or fall and change, tones that are heard.
 * Each widget, at the size its provider declares, shows the stock's name, price, change and %; the chart widget its chart
 * beside them, its line spread over the height between the quote's high and low.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class StkSoundPlayProviderTest {

    @Test
    public void soundButtonTurnsTheSpokenQuoteOn() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            Application app = RuntimeEnvironment.getApplication();
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            int widgetId = shadowOf(manager).createWidget(StkSoundPlayProvider.class, LayoutRes.stkchart_sound_widget_layout);
            StkSoundPlayConfig config = Robolectric.buildActivity(StkSoundPlayConfig.class,
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            config.clickOk(null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(0);
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(3, start.getIntExtra("appWidgetType", -1));
            ServiceController<StkQuoteUpdater> updater = Robolectric.buildService(StkQuoteUpdater.class, start).create().startCommand(0, 1);

            byte[] record = login.server.answers().quoteRecord("POW00", "");
            String expected = field(record, 'c'); // the quote server's last deal of POW00
            View shown = waitFor(manager, widgetId, () -> expected.equals(String.valueOf(
                    ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(ViewIds.price)).getText())));
            assertEquals(View.VISIBLE, shown.findViewById(ViewIds.voice_off).getVisibility());
            WidgetSTKData[] data = new WidgetSTKData[1]; // the chart the updater keeps for the widget (AAstrends from the widgets' host)
            AppLogin.idleUntilTimed(() -> {
                data[0] = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(updater.get(), "findAction",
                        ReflectionHelpers.ClassParameter.from(int.class, widgetId)), "getData");
                return data[0] != null && data[0].getChartData() != null && data[0].getChartData().getData() != null;
            }, 120000);
            java.util.List<Float> closes = data[0].getChartData().getData().close;
            assertEquals(Float.parseFloat(expected), closes.get(closes.size() - 1), 0.001f);

            // the widget as it shows once the updater's redraw in hand is done (the day's chart it now holds drawn, the
            // clock held): each redraw gives its sound button the tap for the state it shows (and cancels the one before)
            AppLogin.idleUntil(() -> closes.size() < 2 || drawsLine(shadowOf(manager).getViewFor(widgetId)), 120000);
            updater.withIntent(tapSound(manager, widgetId)).startCommand(0, 2);
            waitFor(manager, widgetId, () -> shadowOf(manager).getViewFor(widgetId)
                    .findViewById(ViewIds.voice_open).getVisibility() == View.VISIBLE);

            int chartId = shadowOf(manager).createWidget(StkChartProvider.class, LayoutRes.stkchart_sound_widget_layout);
            Robolectric.buildActivity(StkChartConfig.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, chartId)).setup().get().clickOk(null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(0);
            // a new deal on the stock at its price comes in as the widget's quote is answered: its next quote is a change,
            // which it speaks once its voice is on
            standin.Answers.deal("POW00");
            updater.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
            File map = new File(app.getFilesDir(), "soundWidget.map");
            View chart = waitFor(manager, chartId, () -> map.exists() && expected.equals(String.valueOf(
                    ((TextView) shadowOf(manager).getViewFor(chartId).findViewById(ViewIds.price)).getText())));
            AtomicReference<byte[]> played = new AtomicReference<>();
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                played.compareAndSet(null, read(new File(app.getFilesDir(), "tmpWaveFile")));
                return new ShadowMediaPlayer.MediaInfo(1, 0);
            });
            // its redraw in hand done too: the day's chart, fetched as its quote came, drawn
            AppLogin.idleUntil(() -> closes.size() < 2 || drawsLine(shadowOf(manager).getViewFor(chartId)), 120000);
            updater.withIntent(tapSound(manager, chartId)).startCommand(0, 4);
            waitFor(manager, chartId, () -> played.get() != null);
            String change = String.valueOf(((TextView) chart.findViewById(ViewIds.price_change)).getText());
            String said = ((TextView) chart.findViewById(ViewIds.name)).getText() + "α" + spoken(expected) + "β"
                    + (change.startsWith("+") ? "漲" : "跌") + spoken(change.substring(1)) + "γδε";
            ByteArrayOutputStream clips = new ByteArrayOutputStream(); // each clip's samples, all but the last one byte short
            for (int i = 0; i < said.length(); i++) {
                byte[] clip = read(new File(app.getFilesDir(), PageHelper.charMap.get(said.charAt(i))));
                clips.write(clip, 44, clip.length - 44 - (i < said.length() - 1 ? 1 : 0));
            }
            assertEquals(said, 44 + clips.size(), played.get().length);
            assertArrayEquals(said, clips.toByteArray(), Arrays.copyOfRange(played.get(), 44, played.get().length));
            int low = 255, high = 0; // and heard: the 8-bit samples swing about 128, not silence
            for (int i = 44; i < played.get().length; i++) {
                low = Math.min(low, played.get()[i] & 0xff);
                high = Math.max(high, played.get()[i] & 0xff);
            }
            assertTrue(low + ".." + high, high - low > 100);
            updater.destroy();
            // at the size each provider declares (the updater stopped, as its thread redraws them), the voice widget
            // shows the stock's name, price, change and %, and the chart widget the same quote and the day's chart beside it
            View voice = shadowOf(manager).getViewFor(widgetId);
            AppLogin.assertWidget(voice, StkSoundPlayProvider.class, null);
            String quoteChange = String.valueOf(((TextView) voice.findViewById(ViewIds.price_change)).getText());
            String percent = String.valueOf(((TextView) voice.findViewById(ViewIds.price_change_percent)).getText());
            StkQuoteUpdaterTest.assertChange(expected, field(record, 'g'), quoteChange, percent);
            assertTrue(AppLogin.texts(voice), AppLogin.texts(voice).startsWith(field(record, '3') + "|" + expected + "|" + quoteChange + "|" + percent + "|"));
            View drawn = shadowOf(manager).getViewFor(chartId);
            AppLogin.assertWidget(drawn, StkChartProvider.class, null);
            assertTrue(AppLogin.texts(drawn), AppLogin.texts(drawn).startsWith(field(record, '3') + "|" + expected + "|" + quoteChange + "|" + percent + "|"));
            android.widget.ImageView chartImage = drawn.findViewById(ViewIds.chart_image);
            assertTrue(chartImage.getVisibility() == View.VISIBLE && chartImage.getDrawable() != null); // the chart the updater drew
            for (View widget : new View[] {voice, drawn}) { // each widget's chart drawn at its image's size, not stretched into it
                android.widget.ImageView image = widget.findViewById(ViewIds.chart_image);
                android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
                assertEquals(image.getWidth() + "x" + image.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());
                assertTrue(image.getWidth() + "x" + image.getHeight(), image.getWidth() >= 60 * 3 && image.getHeight() >= 24 * 3);
                int top = bitmap.getHeight(); // the day's line, red as POW00 rises: from the close at mid-height up to its high, the last deal
                for (int y = bitmap.getHeight() - 1; y >= 0; y--) for (int x = 0; x < bitmap.getWidth(); x++) top = bitmap.getPixel(x, y) == 0xfff00000 ? y : top;
                assertTrue("the line's top at " + top + " of " + bitmap.getHeight(), closes.size() < 2 || top < bitmap.getHeight() / 4);
            }
        }
    }

    /** The widget's view once the condition holds. */
    private static View waitFor(AppWidgetManager manager, int widgetId, BooleanSupplier shows) throws Exception {
        AppLogin.idleUntilTimed(() -> shadowOf(manager).getViewFor(widgetId) != null && shows.getAsBoolean(), 120000);
        if (shadowOf(manager).getViewFor(widgetId) == null || !shows.getAsBoolean()) throw new AssertionError("the widget never showed it");
        return shadowOf(manager).getViewFor(widgetId);
    }

    /**
     * Taps the widget's sound button as it shows until the tap reaches the updater, at most 2 min: a redraw landing as
     * it is tapped has cancelled the tap the button held, and the user taps again. Returns the updater's start it sent.
     */
    private static Intent tapSound(AppWidgetManager manager, int widgetId) throws Exception {
        Intent sent = null;
        for (long end = System.currentTimeMillis() + 120000; sent == null && System.currentTimeMillis() < end; ) {
            shadowOf(manager).getViewFor(widgetId).findViewById(ViewIds.the_soundplay_layout).performClick();
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (sent == null) AppLogin.idleUntil(() -> false, 100);
        }
        if (sent == null) throw new AssertionError("the sound button's tap never reached the updater");
        return sent;
    }

    /** Whether the widget's chart image draws the day's line (red, as POW00 rises). */
    private static boolean drawsLine(View widget) {
        android.graphics.drawable.Drawable drawn = ((android.widget.ImageView) widget.findViewById(ViewIds.chart_image)).getDrawable();
        if (!(drawn instanceof android.graphics.drawable.BitmapDrawable)) return false;
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) drawn).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> pixel == 0xfff00000);
    }

    /** A number below a thousand as the widget speaks it: 374.00 is 3百7十4.00, 10 is 十, 200 is 兩百. */
    private static String spoken(String number) {
        String whole = number.split("\\.")[0], said = "";
        for (int i = 0; i < whole.length(); i++) {
            int place = whole.length() - 1 - i;
            said += whole.charAt(i) + (whole.charAt(i) != '0' && place > 0 ? "十百".substring(place - 1, place) : "");
        }
        return said.replaceAll("(?<=.)0+$", "").replaceAll("^1十", "十").replaceAll("^2(?=[^十])", "兩") + number.substring(whole.length());
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
