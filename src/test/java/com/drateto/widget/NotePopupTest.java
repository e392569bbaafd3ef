package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.db.model.StockGroupRecord;
import app.garriro.FinanceDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note editor (NotePopup) reports whether the finish button stored the note. */
@RunWith(RobolectricTestRunner.class)
public class NotePopupTest {

    private static void finish(Activity activity, List<Boolean> results, String text) {
        StockGroupRecord record = new StockGroupRecord();
        record.setStkName("2330");
        record.setProductId("app");
        record.setUserId("user");
        NotePopup popup = new NotePopup(activity);
        popup.showEditor(record, results::add, Boolean.TRUE);
        popup.contentEdit.setText(text);
        popup.finishButton.performClick();
    }

    @Test
    public void aNoteThatIsNotStoredIsReportedAsFailed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        finish(activity, results, "buy below 500");
        // the notes table is gone, so the next note cannot be written
        new FinanceDatabase(activity).getWritableDatabase().execSQL("DROP TABLE NOTE_INFO");
        finish(activity, results, "sell above 600");

        assertEquals("[true, false]", results.toString());
    }
}
