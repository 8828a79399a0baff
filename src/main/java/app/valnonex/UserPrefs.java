/*
 * Reads and writes the current user's name, ID and saved device addresses in the private
 * SharedPreferences file "CurrentUser", each under a fixed key. Each setter commits at once. When
 * nothing is stored, the getters return an empty string, or the "XX:XX:XX:XX:XX:XX" pattern for
 * the SpO2 and temperature devices.
 */
package app.valnonex;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
    private SharedPreferences prefs = null;

    UserPrefs(Context context) {
        prefs = context.getSharedPreferences("CurrentUser", 0);
    }

    String getLastName() {
        return prefs.getString("LastName", "");
    }
    void setLastName(String lastName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LastName",  lastName);
        // commit writes synchronously; its success result is ignored here.
        editor.commit();
    }

    String getFirstName() {
        return prefs.getString("FirstName", "");
    }
    void setFirstName(String firstName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FirstName",  firstName);
        editor.commit();
    }

    String getPid() {
        return prefs.getString("Pid", "");
    }
    void setPid(String pid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Pid",  pid);
        editor.commit();
    }

    String getSpo2Device() {
        return prefs.getString("SpO2Device", "XX:XX:XX:XX:XX:XX");
    }

    String getTemperatureDevice() {
        return prefs.getString("TemperatureDevice", "XX:XX:XX:XX:XX:XX");
    }

    // Keeps the address a discovery found (DeviceChoiceHandler) under the key its getter reads.
    void setDevice(String key, String address) {
        SharedPreferences.Editor editor = prefs.edit();
        // key must be "SpO2Device", "TemperatureDevice" or "BloodPressureDevice" for a getter here
        // to read the value back.
        editor.putString(key,  address);
        editor.commit();
    }

    String getBloodPressureDevice() {
        // Unset gives null, which makes BloodPressureThread listen for the monitor instead.
        return prefs.getString("BloodPressureDevice", null);
    }
}
