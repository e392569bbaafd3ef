package app.chart.setting;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.messages.MessageProperties;
import app.prefs2.EncryptedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TechSettingsTest {

    @Test
    public void aPreferredListInTheOldByteFormKeepsAfterItIsFirstRead() {
        Context context = RuntimeEnvironment.getApplication();
        MessageProperties.loadMessages(context);
        EncryptedPreferences prefs = new EncryptedPreferences(context);
        prefs.openPreferences("TD_preferences");
        // The older layout kept each formula id as one char; id 1 is the candlestick.
        prefs.putString("TechParam_PreferredMain_" + ChartKey.getKey(), "\u0001");

        new TechSettings(context);
        TechSettings reopened = new TechSettings(context);

        assertEquals(1, reopened.preferredLists[0].size());
        assertEquals(1, reopened.preferredLists[0].get(0).id);
    }
}
