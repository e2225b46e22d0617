/*
 * Integer constants in separate groups: operation and result states, file safety states,
 * application kinds and permission access types. The values overlap across groups, for example
 * PROCESS_APPLICATION_APP and PROCESS_APPLICATION_ACCESS_ANY are both 0, and
 * PROCESS_APPLICATION_APK equals PROCESS_APPLICATION_ACCESS_SMS, so a value only has meaning
 * within its own group. HelperTool compares FileInfo types and permission kinds against these.
 */
package garsalor.sien.com.garsalor.tools;

public class OperationStatus {

	public static final int RUNNING_IN_PROGRESS    = 0x00000109;
	public static final int RUNNING_TERMINATE      = 0x0000010A;
	public static final int OPERATION_TERMINATED   = 0x0000010B;
	public static final int FAILED_OPERATION       = 0x0000010C;
	public static final int REMOVE_APK_SUCCESS     = 0x0000010D;
	public static final int RESULT_NOTFOUND        = 0x0000010E;
	public static final int RUNNING_STARTED        = 0x0000010F;
	public static final int OPERATION_USER_CANCELED   = 0x00000110;

	public static final int STATUS_FILE_SAFE       = 0x00000111;
	public static final int STATUS_FILE_UNSAFE     = 0x00000112;

	public static final int PROCESS_APPLICATION_SYSTEM   = 0x00000001;
	public static final int PROCESS_APPLICATION_APK      = 0x00000002;
	public static final int PROCESS_APPLICATION_APP      = 0x00000000;

	public static final int PROCESS_APPLICATION_ACCESS_ANY        = 0x00000000;
	public static final int PROCESS_APPLICATION_ACCESS_CALL       = 0x00000001;
	public static final int PROCESS_APPLICATION_ACCESS_SMS        = 0x00000002;
	public static final int PROCESS_APPLICATION_ACCESS_LOCATION   = 0x00000003;
	public static final int PROCESS_APPLICATION_ACCESS_CAMERA     = 0x00000004;
}
