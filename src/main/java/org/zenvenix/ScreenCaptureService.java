/*
 * A service whose onBind returns null, so binding to it gives clients no binder.
 */
package org.zenvenix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScreenCaptureService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
