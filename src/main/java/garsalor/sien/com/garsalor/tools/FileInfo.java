/*
 * Adds list and package details to PackageObject: selection and edit state, dates, size, status,
 * backing file, flags, requested permissions, version code and an optional detail child.
 */
package garsalor.sien.com.garsalor.tools;

import java.io.File;

import garsalor.sien.com.garsalor.interfaces.PackageObject;

public class FileInfo extends PackageObject {
    public boolean isChecked;
    public int type;
    public String date;
    public long systemDate;
    public long size;
    public String status;
    public boolean bEditState = false;
    public File mFile;
    public boolean enabled;
    public int flags;
    public String[] reqPermissions;
    public int versionCode;
    public FileDetailInfo mChildItem;
}
