// Stand-in for the suite's sign-in, which is not rebuilt here: it leaves in USER_PREFERENCE what a
// real sign-in leaves there, taken from the stub CRM server's user.
package stubs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubSignIn {

    public static void signIn(Context context, StubCrmServer server) {
        JSONObject user = server.getUser();
        context.getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("VelvizaSession", server.getSessionKey())
                .putString("firmId", user.optString("firmId"))
                .putString("userId", user.optString("userId"))
                .putString("employeeId", user.optString("employeeId"))
                .putString("employeeName", user.optString("employeeName"))
                .putString("dateFormat", user.optString("dateFormat"))
                .putString("timeZoneCode", user.optString("timeZoneCode"))
                .putString("privileges", join(user.optJSONArray("privileges")))
                .putString("accessObjects", join(user.optJSONArray("accessObjects")))
                .putString("manageObjects", join(user.optJSONArray("manageObjects")))
                .commit();
    }

    private static String join(JSONArray values) {
        StringBuilder joined = new StringBuilder();
        for (int index = 0; values != null && index < values.length(); index++) {
            joined.append(index > 0 ? "," : "").append(values.optString(index));
        }
        return joined.toString();
    }
}
