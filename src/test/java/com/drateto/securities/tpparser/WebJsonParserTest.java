package com.drateto.securities.tpparser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.drateto.securities.object.JSONCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A JSON table telegram is turned into a table by the function code's local script. */
@RunWith(RobolectricTestRunner.class)
public class WebJsonParserTest {

    @Test
    public void aScriptThatNeverAnswersEndsTheWait() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final JSONCollection[] result = {new JSONCollection()};
        // no script JSON_W001.js is stored, so the page never calls back
        Thread parse = new Thread(() -> result[0] = new WebJsonParser(activity).requestJson("JSON={\"FUN\":\"9001\"}"));
        parse.setDaemon(true);
        parse.start();
        parse.join(60000);

        assertFalse(parse.isAlive());
        assertNull(result[0]);
    }
}
