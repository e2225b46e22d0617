/*
 * Plain holder for the charging flags and battery level, handed to IPowerConnection listeners.
 */
package garsalor.sien.com.garsalor.tools;

public class BatteryState {
    public boolean isCharging;
    public boolean isUSBCharging;
    public boolean isACCharging;
    public float fLevel;
    public static final int CRITICAL_LEVEL = 3;
}
