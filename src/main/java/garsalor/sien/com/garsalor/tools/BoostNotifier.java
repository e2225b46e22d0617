/*
 * Runs the boost reminder cycle through one shared instance. schedulBoostAlarm sets a repeating
 * alarm that BoostReminderReceiver answers by calling buildBoostNotif, which posts an ongoing
 * reminder whose action starts BoostActionService; that service calls updateNotifBuilder, which
 * stores the boost time, shows an indeterminate progress notification and, when BoosterRequests
 * reports a result, rewrites it with the freed memory and makes it dismissible. Both notification
 * methods build into the shared mBuilder field and post under BOOST_NOTIF_ID, so each post
 * replaces the previous one. bBoostDone and the FLAG_BOOST_DONE extra tell MainActivity whether
 * the boost has finished.
 */
package garsalor.sien.com.garsalor.tools;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.garbevan.urbooster.BoosterRequests;
import com.garbevan.urbooster.callbacks.BoostResultListener;
import com.garbevan.urbooster.models.BoostResult;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.activities.MainActivity;
import garsalor.sien.com.garsalor.receivers.BoostReminderReceiver;
import garsalor.sien.com.garsalor.services.BoostActionService;

public class BoostNotifier {
    static BoostNotifier mBoostNotifier;
    private NotificationCompat.Builder mBuilder;
    public static final int BOOST_NOTIF_ID = 256;
    public static final int BOOST_NOTIF_FREQUENCY = 24;
    /**
     * ALARM_NAME is the extra key, and ALARM_REQUEST_ID is both its value and the alarm
     * PendingIntent's request code; BoostReminderReceiver acts only when the extra matches.
     */
    public static final String ALARM_NAME = "ScanReminder";
    public static final int ALARM_REQUEST_ID = 4096;
    /**
     * Taken from the application when the instance is created; cancelNotification and
     * schedulBoostAlarm use it instead of a caller's context.
     */
    Context mContext = ApplicationController.getAppContext();
    /**
     * Creates the instance on the first call and returns the same one afterwards, so mBuilder,
     * bBoostDone and mBoostResult are shared by every caller.
     */
    public static BoostNotifier getInstance(){
        return (mBoostNotifier!=null)?mBoostNotifier:(mBoostNotifier=new BoostNotifier());
    }
    /**
     * Request code of the boost action PendingIntent, distinct from the 0 used for the
     * MainActivity content intent.
     */
    public static final int STARTBOOST_ID = 512;
    public static final String BOOSTACTION_KEY = "garsalor.sien.com.garsalor.boost";
    public static final String FLAG_BOOST_DONE = "done";
    /**
     * False from buildBoostNotif until the boost result arrives in updateNotifBuilder, then true;
     * it is copied into the content intent's FLAG_BOOST_DONE extra.
     */
    public boolean bBoostDone;
    BoostResult mBoostResult;
    /**
     * Posts the reminder as ongoing so it cannot be swiped away, with the default notification
     * sound, a boost_now action and a tap target that opens MainActivity.
     */
    public void buildBoostNotif(Context context){
        bBoostDone = false;
        Uri mAlert= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(context, BoostActionService.class);
        intent.setAction(BOOSTACTION_KEY);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and swaps in this intent's
        // extras, so repeated reminders reuse it.
        PendingIntent pIntent = PendingIntent.getService(context, STARTBOOST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent content = new Intent(context, MainActivity.class);
        content.putExtra(FLAG_BOOST_DONE,false);
        // Request code 0 matches the one in updateNotifBuilder, so whichever call ran last decides
        // the FLAG_BOOST_DONE value MainActivity receives.
        PendingIntent pintentfc = PendingIntent.getActivity(context, 0, content, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_phonebooster_launcher_notif_64dp);
        mBuilder = new NotificationCompat.Builder(context)
        .setLargeIcon(icon)
        .setSmallIcon(R.drawable.ic_rocket_notif)
        .setCategory("reminder")
        .setPriority(0)
        .setContentTitle((CharSequence)context.getResources().getString(R.string.app_name)).setContentText(context.getString(R.string.optimization_needed))
        .setTicker(context.getString(R.string.notification_ticker)).setOngoing(true).setSound(mAlert)
        .addAction(R.drawable.ic_rocket_notif, context.getString(R.string.boost_now), pIntent);
        mBuilder.setContentIntent(pintentfc);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(BOOST_NOTIF_ID, mBuilder.build());
    }

    /**
     * Writes the current time under the key getLastOptimization reads; apply writes in the
     * background on Gingerbread and later, while commit writes synchronously on older releases
     * that lack apply.
     */
    private void updateLastBoostTime(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            prefs.edit().putLong("LAST_BOOST_TIME_KEY",System.currentTimeMillis()).apply();
        } else{
            prefs.edit().putLong("LAST_BOOST_TIME_KEY",System.currentTimeMillis()).commit();
        }
    }

    /**
     * Called from BoostActionService when the boost action is tapped. Stores the boost time first,
     * then builds a fresh notification, starts the boost and shows it with indeterminate progress
     * until the listener rewrites it.
     */
    public void updateNotifBuilder(Context context){

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_phonebooster_launcher_notif_64dp);

        updateLastBoostTime(context);

        final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle((CharSequence) context.getResources().getString(R.string.app_name))
                .setContentText(context.getString(R.string.boost_in_progress))
                .setCategory("reminder")
                .setPriority(0)
                .setOngoing(true)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_rocket_notif);

        // The listener reads the mBuilder field when the result arrives, so it updates whatever
        // builder the field holds at that moment.
        BoosterRequests.requestBoostRun(context, new BoostResultListener() {
            @Override
            public void onBoostResult(BoostResult boostResult) {
                mBoostResult = boostResult;
                // A null result or zero bytes freed falls back to the plain boost_done text;
                // setProgress(0, 0, false) removes the progress bar in either case.
                if(mBoostResult!=null && mBoostResult.getMemoryFreed() > 0)
                    mBuilder.setContentText(String.format(context.getString(R.string.memory_cleaned,mBoostResult.getMemoryFreedText()))).setProgress(0, 0, false);
                else
                    mBuilder.setContentText(context.getString(R.string.boost_done)).setProgress(0, 0, false);

                bBoostDone = true;
                // Dropping ongoing lets the user dismiss the finished notification.
                mBuilder.setOngoing(false);
                Intent content = new Intent(context, MainActivity.class);
                content.putExtra(FLAG_BOOST_DONE, bBoostDone);
                PendingIntent pintentfc = PendingIntent.getActivity(context, 0, content, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pintentfc);
                mNotifyMgr.notify(BOOST_NOTIF_ID, mBuilder.build());
            }
        });
        // Indeterminate progress bar; max and current value are ignored while the last argument is
        // true.
        mBuilder.setProgress(100, 1, true);
        mNotifyMgr.notify(BOOST_NOTIF_ID, mBuilder.build());
    }

    /**
     * Uses mContext, so no caller context is needed; passing BOOST_NOTIF_ID removes the reminder
     * or boost notification.
     */
    public void cancelNotification(int notificationId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) mContext.getSystemService(ns);
        nMgr.cancel(notificationId);
    }

    /**
     * First firing is iIntervalHour hours from now, then it repeats at that interval, inexact so
     * the system may batch it and RTC_WAKEUP so it wakes the device. With 24 the interval is
     * 1000*60*60*24 = 86,400,000 ms; the product is int arithmetic, which stays in range up to 596
     * hours. The fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent, so a
     * new call replaces the previous schedule rather than adding one.
     */
    public void schedulBoostAlarm(int iIntervalHour) {
        int NOTIFICATION_FREQUENCY = iIntervalHour;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, NOTIFICATION_FREQUENCY);
        Intent myIntent = new Intent(mContext, BoostReminderReceiver.class);
        myIntent.putExtra(BoostNotifier.ALARM_NAME, BoostNotifier.ALARM_REQUEST_ID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, BoostNotifier.ALARM_REQUEST_ID, myIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 60 * NOTIFICATION_FREQUENCY, pendingIntent);
    }
    /**
     * Turns the stored boost time into a relative phrase using whole hours and minutes rounded
     * down: 3 h elapsed gives x_hours_ago with 3, 1 h 30 min gives about_an_hour_ago, 45 min gives
     * x_minutes_ago with 45, and 90 s (1 minute) gives moments_ago. A stored 0, the default when
     * nothing was saved, gives never_optimized.
     */
    private String getLastOptimization(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastOptimized = prefs.getLong("LAST_BOOST_TIME_KEY",0);
        String lastOptimizedResult;
        if(lastOptimized>0){
            long time = System.currentTimeMillis() - lastOptimized;
            if(TimeUnit.MILLISECONDS.toHours(time)>1){
                lastOptimizedResult = String.format(mContext.getString(R.string.x_hours_ago), TimeUnit.MILLISECONDS.toHours(time));
            }else if(TimeUnit.MILLISECONDS.toHours(time)>0){
                lastOptimizedResult = mContext.getString(R.string.about_an_hour_ago);
            }else{
                if(TimeUnit.MILLISECONDS.toMinutes(time)>1){
                    lastOptimizedResult = String.format(mContext.getString(R.string.x_minutes_ago),TimeUnit.MILLISECONDS.toMinutes(time));
                }else{
                    lastOptimizedResult = mContext.getString(R.string.moments_ago);
                }
            }

        }else{
            lastOptimizedResult = context.getString(R.string.never_optimized);
        }
        return lastOptimizedResult;
    }
}
