/*
 * JSON-stored alert data that HelperTool saves and loads under the key id. It holds the sent flag,
 * a map link and the destination number.
 */
package garsalor.sien.com.garsalor.tools;

import android.content.res.Resources;

import garsalor.sien.com.garsalor.R;

public class SmsInfo {

    public static final String id = "SmsInfo";

    public boolean bSent;

    public String mapUrl;

    public String destNumber;

    private String message;

    public SmsInfo() {
    }

    public String getFormatMessage(Resources resources) {
        // The resource string is used as a format pattern with mapUrl as its only argument.
        return String.format(resources.getString(R.string.sms_out_of_battery_alert_message), mapUrl);
    }
}
