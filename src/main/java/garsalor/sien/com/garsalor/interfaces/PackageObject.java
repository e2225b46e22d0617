package garsalor.sien.com.garsalor.interfaces;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A package as a list row shows it: its label, icon and package name. Removing it asks the system
 * to uninstall the package.
 */
public class PackageObject {

    private String label;
    private Drawable icon;
    private String packageName;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Starts the system's uninstall of this package; the app hears of the removal through the
     * PACKAGE_REMOVED broadcast.
     */
    public void removeObject(Context context) {
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
