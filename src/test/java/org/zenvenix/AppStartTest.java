/*
 * Checks a first start after a login and server number are stored. The log and record folders must
 * exist, and the keyboard layout file's IOWH4 must pack the truncated 70% of 720 into the high 16
 * bits and the truncated 70% of 1280 into the low 16. The editor's function keys must be visible
 * while "0" is hidden. The engine must have received the credentials, port 10073 and work mode 3,
 * and must report state 2.
 */
package org.zenvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class AppStartTest extends AppRun {
    @Test
    public void startShowsTheEditorKeysAndCreatesTheEngineClient() throws Exception {
        app.setLogin("alice", "secret");
        app.setPort(3);
        start();

        File flashrtcs = new File(MyApplication.SDPATH, "flashrtcs");
        assertTrue(new File(flashrtcs, "log").isDirectory());
        assertTrue(new File(flashrtcs, "flashrtc_record").isDirectory());
        JSONObject layout = new JSONObject(app.readJson(app.mKBfilePath)).getJSONObject("KBMode");
        assertEquals(((int) (720 * 0.7) << 16) | (int) (1280 * 0.7), layout.getInt("IOWH4"));

        assertTrue(fragment.mKeyList.containsAll(Arrays.asList("hid", "ang", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "mr", "ml", "mm", "Fn ")));
        for (String key : Arrays.asList("hid", "ang", "1", "2", "3", "4", "mm", "Fn ")) {
            assertEquals(key, View.VISIBLE, button(key).getVisibility());
        }
        assertEquals(View.GONE, button("0").getVisibility());

        assertEquals("alice", MyApplication.rtc.settings.get("setLoginId"));
        assertEquals("secret", MyApplication.rtc.settings.get("setPassWord"));
        assertEquals(10073, MyApplication.rtc.settings.get("setPort"));
        assertEquals(3, MyApplication.rtc.settings.get("setWorkMode"));
        assertEquals(2, MyApplication.rtc.GetState());
    }
}
