package app.prefs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drateto.finance.sqlite.util.StorageInfo;
import com.drateto.variable.object.DeviceConfig;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileStorageMigrationTest {

    @After
    public void tearDown() {
        StorageInfo.getInstance().enableEncrypt = false;
    }

    @Test
    public void migratingAnOldLoginFileKeepsThisDevicesKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StorageInfo.getInstance().enableEncrypt = true;
        DeviceConfig.setDeviceId("device-1");
        FileStorage.saveFileWithDevice(context, "592_lastlogin", "A123".getBytes(),
                DeviceConfig.deviceId, DeviceConfig.deviceModel);
        FileOutputStream out = context.openFileOutput("592_loginData.txt", Context.MODE_PRIVATE);
        out.write("ID:A123".getBytes());
        out.close();

        assertTrue(FileStorage.existsWithMigration(context, "592_loginData.txt", true));

        EncryptedPreferences prefs = new EncryptedPreferences(context);
        prefs.initDefault();
        assertEquals("device-1", prefs.getString("imeiKey", ""));
        assertEquals(DeviceConfig.deviceModel, prefs.getString("phoneModel", ""));
    }
}
