/*
 * Tests AppService started with the update-report and alarm actions. Each run creates the service
 * under Robolectric and waits for its worker until the service stops itself. The update tests
 * point the service at a local UpdateServer through a system property. tearDown clears that
 * property and stops the server so neither leaks into other tests. The server's recorded reports
 * and the stored version code show what the service sent.
 */
package evdenix.me.base.component;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evlezo.component.preferences.AlarmPreferences_;
import com.evlezo.component.preferences.UploadPreferences_;
import com.evlezo.net.server.UpdateServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @After
    public void tearDown() {
        System.clearProperty(AppService.UPDATE_URL_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the service as the launcher does and waits (at most 10 s) for its worker to finish. */
    private void run(String action) throws InterruptedException {
        Intent intent = new Intent(app, AppService.class).setAction(action);
        AppService service = Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1).get();
        // Polls every 10 ms, up to 1000 times.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // Fails here if the worker never stopped the service, rather than letting the test check
        // half-finished state.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void pointAt(int port) {
        System.setProperty(AppService.UPDATE_URL_PROPERTY, "http://127.0.0.1:" + port + "/tp_app/");
    }

    @Test
    public void reportsNewVersionOnce() throws Exception {
        File data = tmp.newFile("versions.tsv");
        FileOutputStream out = new FileOutputStream(data);
        // The file holds one tab-separated line. The assertions below find its 7 in the report and
        // its 1 as the stored version code.
        out.write("2\t1\t1.0\t7\tapk/app-1.0.apk\n".getBytes("UTF-8"));
        out.close();
        // Port 0 lets the system choose a free port, which getPort reads back.
        server = new UpdateServer(0, data.getPath());
        pointAt(server.getPort());

        run(IntentKey.ACTION_UPLOAD_UPDATE_IN_APP);
        assertEquals(1, server.getReports().size());
        assertTrue(server.getReports().get(0).contains("versionid=7"));
        assertEquals("1", new UploadPreferences_(app).uploadedVersionCode().get());

        // A second run with the version code already stored must report nothing new, so the count
        // stays at 1.
        run(IntentKey.ACTION_UPLOAD_UPDATE_IN_APP);
        assertEquals(1, server.getReports().size());
    }

    @Test
    public void serverDownLeavesVersionUnreported() throws Exception {
        // The socket binds a free port and is closed at once, so nothing listens there when the
        // service connects.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        pointAt(port);

        run(IntentKey.ACTION_UPLOAD_UPDATE_IN_APP);
        // The failed report leaves the stored version code empty.
        assertEquals("", new UploadPreferences_(app).uploadedVersionCode().get());
    }

    @Test
    public void settingAlarmRearmsStoredAlarm() throws Exception {
        long inAnHour = System.currentTimeMillis() + 3600000L;
        // apply updates the in-memory preferences at once, so the service reads the new time on
        // its run.
        new AlarmPreferences_(app).edit().nextAlarmMillis().put(inAnHour).apply();

        run(IntentKey.ACTION_SETTING_ALARM);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must trigger at exactly the stored time.
        assertEquals(inAnHour, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }
}
