/*
 * Lazily created shared holder for the current list of FileInfo entries, plus a static process
 * type that starts as PROCESS_APPLICATION_APP. getInstance creates the one instance on first call
 * without synchronization, and setDataList replaces the list reference.
 */
package garsalor.sien.com.garsalor.tools;

import java.util.ArrayList;
import java.util.List;

public class MemoryStats {

    static MemoryStats mStatistics = null;

    public static int mProcessType = OperationStatus.PROCESS_APPLICATION_APP;

    private List<FileInfo> list = new ArrayList<FileInfo>();

    MemoryStats() {

    }

    public static MemoryStats getInstance() {
        if (mStatistics != null) {
            return mStatistics;
        } else {
            mStatistics = new MemoryStats();
            return mStatistics;
        }
    }

    public List<FileInfo> getDataList() {
        return list;
    }

    public void setDataList(List<FileInfo> list) {
        this.list = list;
    }


}
