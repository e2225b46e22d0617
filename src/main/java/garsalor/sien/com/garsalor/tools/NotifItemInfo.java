/*
 * Public data fields for one notification: title, message, icon, id and a progress flag.
 */
package garsalor.sien.com.garsalor.tools;

public class NotifItemInfo {

    public String title;
    public String message;
    public int iconResource;
    public int NOTIF_ID;
    public boolean progress=false;



}
