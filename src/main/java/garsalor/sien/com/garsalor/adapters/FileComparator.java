/*
 * Orders FileInfo items for the applications list by one of three keys chosen at construction.
 */
package garsalor.sien.com.garsalor.adapters;

import java.util.Comparator;

import garsalor.sien.com.garsalor.tools.FileInfo;

public class FileComparator implements Comparator<FileInfo> {
    public static final int SORT_NAME = 16;
    public static final int SORT_DATE = 17;
    public static final int SORT_SIZE = 18;


    int mType=SORT_NAME;


    FileComparator(int type){

        mType=type;
    }
    @Override
    public int compare(FileInfo lhs, FileInfo rhs) {

        int result=0;

        // Size and date sort descending, largest or newest first, because a smaller left value
        // returns 1. Names sort ascending by label, and any other type returns 0.
        if(mType==SORT_SIZE)
            return lhs.size <= rhs.size ? lhs.size == rhs.size ? 0 : 1 : -1;
        else
        if(mType==SORT_DATE)
            return lhs.systemDate <= rhs.systemDate ? lhs.systemDate == rhs.systemDate ? 0 : 1 : -1;
        else
            if(mType==SORT_NAME)
                return lhs.getLabel().compareTo(rhs.getLabel());

        return  result;
    }



}
