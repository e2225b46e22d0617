/*
 * Holds a process id given at construction, plus an icon and a checked flag.
 */
package garsalor.sien.com.garsalor.tools;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ProcessInfo implements Serializable {

    public Drawable icon;
    public boolean isChecked;
    int mPid;

    public ProcessInfo(int pid) {
        mPid = pid;
    }
}
