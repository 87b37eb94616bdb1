// Starts the app under Robolectric as a user would open it, in the stub world (README: the start
// command), and prints what the home screen shows.
package stubs;

import android.provider.CallLog;
import android.widget.ListView;

import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubCrmServer server = StubWorld.start();
        long now = System.currentTimeMillis();
        DeviceProvider.addCall(RuntimeEnvironment.getApplication(), "+14155550123", "Jordan Blake",
                CallLog.Calls.INCOMING_TYPE, now - 3600000, 125);
        DeviceProvider.addCall(RuntimeEnvironment.getApplication(), "+15550000000", null,
                CallLog.Calls.OUTGOING_TYPE, now - 600000, 42);
        DeviceProvider.addSms(RuntimeEnvironment.getApplication(), "07700900123", null,
                "Can we meet on Friday?", now - 1200000);
        VelvizaHomePage home = Robolectric.buildActivity(VelvizaHomePage.class).setup().get();
        System.out.println("Server:   " + server.getBaseUrl());
        System.out.println("Title:    " + home.getActionBar().getTitle());
        ListView entries = (ListView) home.findViewById(R.id.home_entries);
        for (int index = 0; index < entries.getCount(); index++) {
            System.out.println("Entry " + (index + 1) + ":  " + entries.getItemAtPosition(index));
        }
        server.stop();
    }
}
