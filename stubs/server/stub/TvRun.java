// Stand-in for the TV: starts the stub server, launches MainActivity under Robolectric with the
// settings pointed at it, and prints the screen each second until the measurement ends.
// Run: mvn test -Dtest=TvRun -Dservers=FILE -Dclient=LAT,LON,CC [-Ddownload=B/s -Dupload=B/s -Dlimit=S]
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.apps.networkspeed.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TvRun {
    @Test
    public void run() throws Exception {
        SpeedTestServer server = SpeedTestServer.start();
        server.serverList = new String(Files.readAllBytes(Paths.get(System.getProperty("servers", "stubs/servers.txt"))), "UTF-8");
        String[] client = System.getProperty("client", "52.52,13.40,DE").split(",");
        server.clientLat = client[0];
        server.clientLon = client[1];
        server.clientCountry = client[2];
        server.downloadRate = Integer.parseInt(System.getProperty("download", "2000000"));
        server.uploadRate = Integer.parseInt(System.getProperty("upload", "1000000"));
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "networkspeed_config_url", server.configUrl());
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "networkspeed_server_url", server.serverUrl());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long limit = Long.parseLong(System.getProperty("limit", "90"));
        for (long second = 0; second <= limit && activity.testState != 5; second++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println(second + "s | " + activity.downloadInfoText.getText() + " | download: " + activity.downloadSpeedText.getText()
                    + " | upload: " + activity.uploadSpeedText.getText() + " | gauge: " + activity.dashboard.speedValue + " " + activity.dashboard.unit);
        }
    }
}
