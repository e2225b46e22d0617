/*
 * Shared instance created on the first getInstance call; its package-private constructor and
 * fields are reachable only from the tools package.
 */
package garsalor.sien.com.garsalor.tools;

public class DeviceState {
    static DeviceState mDeviceState;
    boolean bInit_WifiEnabled;
    boolean bInit_MobileDataEnabled;
    boolean bInit_BlueToothEnabled;
    boolean bInit_LocalizationEnabled;
    int iInit_ScreenBrightness;
    boolean bDeviceBoosted;
    DeviceState(){

    }
    static public DeviceState getInstance(){
        return (mDeviceState!=null)?mDeviceState:(mDeviceState=new DeviceState());
    }
}
