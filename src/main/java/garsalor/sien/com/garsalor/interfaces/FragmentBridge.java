/*
 * Holds one shared set of listener slots, created on the first getInstance call, so broadcast
 * receivers can reach screen components. The public fields are assigned elsewhere and read by
 * callers such as AppInstalled, which checks their type before calling; a slot never assigned
 * stays null.
 */
package garsalor.sien.com.garsalor.interfaces;

import android.os.Handler;

import garsalor.sien.com.garsalor.tools.BatteryState;
import garsalor.sien.com.garsalor.tools.FileInfo;

public class FragmentBridge {
    static FragmentBridge mBridgeFragment;
    static public FragmentBridge getInstance(){
        return (mBridgeFragment!=null)?mBridgeFragment:(mBridgeFragment=new FragmentBridge());
    }
    public interface IUpdaterCallback{
        Handler getHandler();
        void onCheckList(boolean bAddToList);
        void onRemoveApp(String szPackageName);
        void onRemoveApp(FileInfo appInfo);
    }
    public interface IPackageObject{
        void onRemoveObject(String szPackageName);
    }
    public interface IPowerConnection{
        public void onBatteryConnectionChanged(BatteryState batteryState);
        public void onBatteryEnterLowLevel();
    }
    public IUpdaterCallback mUpdateCallback;
    public IPackageObject mThreatListener;
    public IPowerConnection mPowerConnection;
}
