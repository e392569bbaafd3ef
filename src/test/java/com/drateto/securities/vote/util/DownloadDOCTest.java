package com.drateto.securities.vote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDOCTest {

    @Test
    public void theSavedDocumentIsOpenedThroughTheFileProvider() throws Exception {
        // Android 7 and later let a viewer be given only a content URI, not the file's own path.
        Application app = RuntimeEnvironment.getApplication();
        // Public folders sit in external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File source = File.createTempFile("notice", ".doc");
        Files.write(source.toPath(), "notice".getBytes());
        new DownloadDOC(app, null, 0).doInBackground(source.toURI().toString());
        Intent viewer = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.drateto.function.fileprovider/downloads/TDCC/tdcc.doc", String.valueOf(viewer.getData()));
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
