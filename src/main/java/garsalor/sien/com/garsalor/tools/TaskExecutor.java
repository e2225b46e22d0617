/*
 * Loads the device's installed applications off the UI thread into the shared list held by
 * MemoryStats, then sends RUNNING_TERMINATE to the fragment bridge's update handler. submitTask
 * picks one of two Runnables by task type and runs it on a fresh single-thread executor. It keeps
 * the Future keyed by type so that releaseTask can cancel it and, for the application task, empty
 * the shared list. ProcessLoaderThread either takes the unused-app list from HelperTool or builds
 * a new filtered list and swaps it in at the end. PermissionLoaderThread clears the shared list
 * first and adds matching apps one at a time. Both read MemoryStats.mProcessType, so it must be
 * set before a task is submitted.
 */
package garsalor.sien.com.garsalor.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.fragments.ApplicationsFragment;
import garsalor.sien.com.garsalor.interfaces.FragmentBridge;

public class TaskExecutor {

  /**
   * Task type codes passed to submitTask, also used as keys of mFutures; any other value makes
   * submitTask do nothing.
   */
  public static final int TASK_APPLICATION     = 3;
  public static final int TASK_APP_BY_PERMISSION = 4;

  /**
   * Holds only the most recent Future per task type, because a new submit of the same type
   * replaces the entry and releaseTask cancels just that one.
   */
  private WeakHashMap<Integer, Future> mFutures;

  /**
   * Built once in the constructor and reused for every submission of their type. They are handed
   * to an executor as plain Runnables, so their own Thread is not started here.
   */
  Runnable mProcessThread;
  Runnable mPermissionThread;

  /**
   * Singleton created lazily by getInstance.
   */
  static TaskExecutor mTaskExecutor;

TaskExecutor()
{
  mFutures = new WeakHashMap<>();

  mProcessThread = new ProcessLoaderThread();

  mPermissionThread = new PermissionLoaderThread();
}
  /**
   * Creates the instance on the first call and returns that same instance afterwards.
   */
  public static TaskExecutor getInstance()
{
  if(mTaskExecutor != null)
    return mTaskExecutor;

  mTaskExecutor = new TaskExecutor();

  return mTaskExecutor;
}
 /**
  * Returns the cached Runnable for the type and builds a new one only if the field is null.
  * Unknown types give null, which submitTask treats as nothing to run.
  */
 Runnable getRunnable(int type) {

  if(type == TASK_APPLICATION){

    if(mProcessThread != null){
      return mProcessThread;
    }
    return new ProcessLoaderThread();

  }
   else if(type == TASK_APP_BY_PERMISSION){

     if(mPermissionThread != null){
       return mPermissionThread;
     }
     return new PermissionLoaderThread();

  }

  return null;
}

  /**
   * Each call creates its own executor, so a second submit of the same type does not wait for the
   * first one to finish.
   */
  public void submitTask(int type) {

    Runnable runnable = getRunnable(type);

    if(runnable != null){

      ExecutorService executor = getExecutor();
      Future future = executor.submit(runnable);
      // The thread ends once its one task is done.
      executor.shutdown();

      // Stored after submitting, so the task may already be running or even finished by the time
      // its Future can be looked up.
      mFutures.put(type, future);
    }
  }

  /**
   * Returns a new single-thread executor on every call. The caller owns it and must shut it down,
   * as submitTask does right after submitting.
   */
  public ExecutorService getExecutor() {

    ExecutorService executor;

    executor = Executors.newSingleThreadExecutor();

    return executor;
  }

  /**
   * Returns null when no task of that type has been submitted.
   */
  public Future getFutureTask(int key) {

    return mFutures.get(key);
  }

  /**
   * Cancelling with true only interrupts the worker. The loader loops don't test the interrupt
   * flag themselves, so a run already in progress may still publish its list. Only the application
   * task also empties the shared list.
   */
  public void releaseTask(int key) {

    Future future = getFutureTask(key);

    if(future != null)
    future.cancel(true);

    if(key == TaskExecutor.TASK_APPLICATION) {

      if(MemoryStats.getInstance().getDataList() != null)
        MemoryStats.getInstance().getDataList().clear();
    }

  }

  /**
   * Fills MemoryStats with either unused app files or installed apps matching the current process
   * type, then tells the UI that loading ended.
   */
  class ProcessLoaderThread extends Thread {

    @Override
    public void run()
    {
      // process type 2 lists unused apps
      if(MemoryStats.mProcessType == OperationStatus.PROCESS_APPLICATION_APK){

        MemoryStats.getInstance().setDataList(HelperTool.getUnusedAppFiles(ApplicationController.getAppContext()));
      }else{
        loadApplications(MemoryStats.mProcessType);
      }

      // The message is sent only when a handler is registered; with no listening fragment, the
      // result just stays in MemoryStats.
      if(FragmentBridge.getInstance().mUpdateCallback.getHandler() != null) {
        FragmentBridge.getInstance().mUpdateCallback.getHandler().sendEmptyMessage(OperationStatus.RUNNING_TERMINATE);
      }

    }

    /**
     * Only the system bit is compared with flags. With FLAG_SYSTEM = 1: 0 selects user apps, and 1
     * selects system apps, updated (FLAG_UPDATED_SYSTEM_APP) or not.
     */
    boolean matchesFlags(ApplicationInfo info, int flags) {

      return (info.flags & ApplicationInfo.FLAG_SYSTEM) == flags;
    }

    /**
     * processType is compared directly with the system bit by matchesFlags and is also stored as
     * each entry's type.
     */
    void loadApplications(int processType) {

      PackageManager pm = ApplicationController.getAppContext().getPackageManager();
      // Flags 0 requests only basic ApplicationInfo; permissions and services are looked up per
      // package further down.
      List<ApplicationInfo> list = pm.getInstalledApplications(0);

      List<FileInfo> dataList = new ArrayList<>();

      for (ApplicationInfo app : list) {

        // Skips persistent apps and this app itself. Example: a user app with flags 0 passes when
        // processType is 0 and fails the system-bit test when processType is 1.
        if (matchesFlags(app, processType) && (app.flags & ApplicationInfo.FLAG_PERSISTENT) == 0
                && !app.packageName.equals(ApplicationController.getAppContext().getPackageName())) {

          FileInfo fileInfo = new FileInfo();

          fileInfo.setLabel(app.loadLabel(ApplicationController.getAppContext().getPackageManager()).toString());
          fileInfo.setIcon(app.loadIcon(ApplicationController.getAppContext().getPackageManager()));
          fileInfo.setPackageName(app.packageName);

          // If the package cannot be found during this lookup, reqPermissions stays unset and the
          // entry is still built.
          try{
            PackageInfo pInfo = ApplicationController.getAppContext().getPackageManager().getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
            fileInfo.reqPermissions = pInfo.requestedPermissions;

          }catch(PackageManager.NameNotFoundException e){
            Log.d("prepareFileInfo", "NameNotFoundException");
          }

          fileInfo.bEditState = false;
          fileInfo.flags = app.flags;
          fileInfo.type = processType;
          fileInfo.enabled = app.enabled;
          fileInfo.status = HelperTool.getAppStatusText(ApplicationController.getAppContext(), fileInfo);

          String sourceDir = app.sourceDir;

          // Any failure here, such as a null sourceDir, leaves mFile, size and the dates at their
          // defaults without dropping the app.
          try {
            File file = new File(sourceDir);
            fileInfo.mFile = file;
            fileInfo.size = file.length();
            fileInfo.systemDate = file.lastModified();

            // Two-digit day, then two-digit month, then four-digit year, in the device's default
            // time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String str = dateFormat.format(new Date(file.lastModified()));
            fileInfo.date = str;
          } catch (Exception ex) {

          }

          // Detail row: label1 is the service count, label2 the enabled state, label3 the install
          // location and label4 the heap request, all as fixed English text here.
          FileDetailInfo childItem = new FileDetailInfo();

          try {
            PackageInfo pInfo = ApplicationController.getAppContext().getPackageManager().getPackageInfo(app.packageName, PackageManager.GET_SERVICES);

            // A null services array means the package declares no services and counts as zero.
            if (pInfo != null && pInfo.services != null) {
              int total = pInfo.services.length;
              childItem.label1 = String.valueOf(total);
            } else {
              childItem.label1 = "0";
            }

          } catch (PackageManager.NameNotFoundException ex) {
            Log.d("prepareFileInfo", "NameNotFoundException");

            childItem.label1 = "0";
          }

          if (fileInfo.enabled)
            childItem.label2 = "Active";
          else
            childItem.label2 = "Inactive";

          boolean isExternal = (app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;

          if (isExternal)
            childItem.label3 = "SD card";
          else
            childItem.label3 = "Internal";

          boolean isLargeHeap = (app.flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;

          if (isLargeHeap)
            childItem.label4 = "Large";
          else
            childItem.label4 = "Normal";


          fileInfo.mChildItem = childItem;

          // Filter values above PROCESS_APPLICATION_ACCESS_ANY name one permission, so only apps
          // requesting it are kept. At or below that value, every app that passed the checks above
          // is kept.
          if (ApplicationsFragment.mFilterType > OperationStatus.PROCESS_APPLICATION_ACCESS_ANY) {

            boolean isValid = HelperTool.hasRequestedPermission(ApplicationsFragment.mFilterType, fileInfo.reqPermissions);

            if (isValid)
              dataList.add(fileInfo);

          } else {
            dataList.add(fileInfo);
          }

        }
      }

      // MemoryStats must already hold a non-null list here, since synchronizing on null throws.
      // The lock is taken on the old list that is being replaced, not on the new one.
      synchronized (MemoryStats.getInstance().getDataList()) {
        MemoryStats.getInstance().setDataList(dataList);
      }

    }

  }
  
  /**
   * Lists installed apps that request the permission selected by MemoryStats.mProcessType, adding
   * each to the shared list as it is built, then notifies the update handler.
   */
  class PermissionLoaderThread extends Thread {

    @Override
    public void run()
    {
      loadPermissionApplications(MemoryStats.mProcessType);

      FragmentBridge.getInstance().mUpdateCallback.getHandler().sendEmptyMessage(OperationStatus.RUNNING_TERMINATE);

    }

    /**
     * Here processType is a permission selector for HelperTool.hasRequestedPermission rather than
     * a system-flag value, and there is no split between system and user apps.
     */
    void loadPermissionApplications(int processType) {

      PackageManager pm = ApplicationController.getAppContext().getPackageManager();
      List<ApplicationInfo> list = pm.getInstalledApplications(0);

      // The list is emptied up front and filled in place, so anyone reading it while the loop runs
      // can see it partly built.
      if(MemoryStats.getInstance().getDataList() != null)
      MemoryStats.getInstance().getDataList().clear();

      for (ApplicationInfo app : list) {

        if ((app.flags & ApplicationInfo.FLAG_PERSISTENT) == 0 &&
                !app.packageName.equals(ApplicationController.getAppContext().getPackageName())) {

          FileInfo fileInfo = new FileInfo();

          fileInfo.setLabel(app.loadLabel(ApplicationController.getAppContext().getPackageManager()).toString());
          fileInfo.setIcon(app.loadIcon(ApplicationController.getAppContext().getPackageManager()));
          fileInfo.setPackageName(app.packageName);

          try{
            PackageInfo pInfo = ApplicationController.getAppContext().getPackageManager().getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
            fileInfo.reqPermissions = pInfo.requestedPermissions;

          }catch(PackageManager.NameNotFoundException e){
            Log.d("prepareFileInfo", "NameNotFoundException");
          }

          fileInfo.bEditState = false;
          fileInfo.flags = app.flags;
          fileInfo.type = processType;
          fileInfo.enabled = app.enabled;
          fileInfo.status = HelperTool.getAppStatusText(ApplicationController.getAppContext(), fileInfo);

          String sourceDir = app.sourceDir;

          try {
            File file = new File(sourceDir);
            fileInfo.mFile = file;
            fileInfo.size = file.length();
            fileInfo.systemDate = file.lastModified();

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String str = dateFormat.format(new Date(file.lastModified()));
            fileInfo.date = str;
          } catch (Exception ex) {

          }

          FileDetailInfo childItem = new FileDetailInfo();
          // label1 carries the status text instead of a service count, and the remaining labels
          // come from string resources.
          childItem.label1 = fileInfo.status;

          if (fileInfo.enabled){
            childItem.label2 = (ApplicationController.getAppContext().getResources().getString(R.string.active));
          }else{
            childItem.label2 = (ApplicationController.getAppContext().getResources().getString(R.string.inactive));
          }
            
          boolean isExternal = (app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;

          if (isExternal){
            childItem.label3 = ApplicationController.getAppContext().getResources().getString(R.string.install_location_external);
          }else{
            childItem.label3 = ApplicationController.getAppContext().getResources().getString(R.string.install_location_internal);
            }
            

          boolean isLargeHeap = (app.flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;

          if (isLargeHeap){
            childItem.label4 = ApplicationController.getAppContext().getResources().getString(R.string.heap_large);
          }else{
            childItem.label4 = (ApplicationController.getAppContext().getResources().getString(R.string.heap_normal));
          }

          fileInfo.mChildItem = childItem;

          boolean isValid = HelperTool.hasRequestedPermission(processType, fileInfo.reqPermissions);


            // Each add is locked on the shared list, which must be non-null at this point; apps
            // that fail the permission check are built but dropped.
            synchronized (MemoryStats.getInstance().getDataList()) {

              if (isValid) {
                MemoryStats.getInstance().getDataList().add(fileInfo);
              }
            }

        }
      }

    }

  }
  
}
