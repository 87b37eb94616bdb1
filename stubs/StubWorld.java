// Sets up the world the app runs in under Robolectric for a run or a test: the stub CRM server with
// the server setting pointed at it, the sign-in stand-in, the device's call log and SMS stand-in and
// the permissions a user grants the app.
package stubs;

import android.Manifest;
import android.app.Application;

import com.velviza.httpmanager.HTTPHandler;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public class StubWorld {

    public static StubCrmServer start() throws IOException {
        StubCrmServer server = new StubCrmServer("stubs/crm-data.json");
        server.start();
        System.setProperty(HTTPHandler.SERVER_PROPERTY, server.getBaseUrl());
        Application application = RuntimeEnvironment.getApplication();
        StubSignIn.signIn(application, server);
        DeviceProvider.register();
        shadowOf(application).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE);
        return server;
    }
}
