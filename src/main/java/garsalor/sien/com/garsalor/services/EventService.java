/*
 * Runs a sticky background service that, while alive, listens for battery change broadcasts and
 * network location updates. onCreate registers both and onDestroy removes both, so the receiver
 * and the listener last as long as the service. When a location provider's status changes and a
 * location permission is granted, it reads that provider's last known location and shows a short
 * toast.
 */
package garsalor.sien.com.garsalor.services;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import garsalor.sien.com.garsalor.activities.AlertActivity;

public class EventService extends Service {
    static boolean bResetAlarm = false;
    /**
     * Registered in code because ACTION_BATTERY_CHANGED is not delivered to receivers declared in
     * the manifest; onDestroy unregisters it.
     */
    private final BroadcastReceiver mPowerChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Asked for location updates in onCreate and removed from them in onDestroy.
     */
    private LocationListener locationListener;

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such as
     * a service; SINGLE_TOP reuses an AlertActivity already on top.
     */
    private void startAlarm(Context context) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public EventService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerReceiver(mPowerChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                // getLastKnownLocation throws SecurityException without fine or coarse location
                // permission, so either grant is checked first.
                if (EventService.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || EventService.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    Toast.makeText(EventService.this, String.valueOf("location"), Toast.LENGTH_SHORT).show();
                }
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {}
        };

// Register the listener with the Location Manager to receive location updates
        try {
            // Zero minimum time and distance ask for every update; SecurityException without
            // permission and IllegalArgumentException when the network provider is absent are
            // caught so the service still starts.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } catch (SecurityException se){

        } catch (IllegalArgumentException ie){}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which runs onCreate and its
        // registrations again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mPowerChangeReceiver);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }
}
