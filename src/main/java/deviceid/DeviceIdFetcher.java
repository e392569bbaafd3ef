package deviceid;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.util.UUID;

/**
 * The device id on Android 10 and later, where the IMEI can't be read: a random id, made once
 * and kept in the cache under the app version + "MyIMEI" (where the login flow reads it), and
 * set as the device id of this process.
 */
public class DeviceIdFetcher {

    private DeviceIdFetcher() {
    }

    public static String fetchImei(Context context) {
        String key = CommonInfo.appVersion + "MyIMEI";
        String id = SqliteCacheUtil.loadString(context, key);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SqliteCacheUtil.saveString(context, key, id);
        }
        DeviceConfig.setDeviceId(id);
        return id;
    }
}
