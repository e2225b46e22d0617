/*
 * Maps an application-access filter type from OperationStatus to the short name the filter header
 * shows; any other type gets the empty string.
 */
package garsalor.sien.com.garsalor;

import garsalor.sien.com.garsalor.tools.OperationStatus;

public class Constants {

    /**
     * The name of an application filter, as the filter header shows it.
     */
    public static class FilterDisplayName {

        public static String getString(int filterType) {
            switch (filterType) {
                case OperationStatus.PROCESS_APPLICATION_ACCESS_CALL:
                    return "call";
                case OperationStatus.PROCESS_APPLICATION_ACCESS_SMS:
                    return "SMS";
                case OperationStatus.PROCESS_APPLICATION_ACCESS_LOCATION:
                    return "location";
                case OperationStatus.PROCESS_APPLICATION_ACCESS_CAMERA:
                    return "camera";
                // An unknown type yields an empty name, never null.
                default:
                    return "";
            }
        }
    }
}
