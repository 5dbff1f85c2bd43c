/*
 * Reads the device's last known position through the host activity's LocationManager and reports
 * it to a JSWebviewInterface callback as a JSON object with "latitude" and "longitude". The
 * constructor either requests location permission or calls sendLocationCoordinates, which calls
 * getLocation and passes the result to success unless a coordinate is zero. getLocation prefers
 * the network provider, falls back to GPS, and puts in a (0, 0) placeholder from setupDefaults
 * when neither gives a fix. The location, latitude and longitude fields persist between calls, and
 * because onLocationChanged is empty they change only when these methods run.
 */
package com.milaren.aar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSTracker extends Service implements LocationListener {
    
    public static String LOG_TAG = "GPSTracker";

    /**
     * Supplies the activity used as context by the permission, location and dialog methods, and
     * receives the success or error result.
     */
    private JSWebviewInterface.MyCallbackInterface  callbackContext;

    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    // location
    private Location location;
    /**
     * Last reported coordinates, written by sendLocationCoordinates and setupDefaults;
     * getLastLocation returns these fields rather than reading location.
     */
    private double latitude;
    private double longitude;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    // Declaring a Location Manager
    private LocationManager locationManager;

    /**
     * Acts at construction time: if either permission is missing it only posts the permission
     * request, and nothing here sends coordinates afterwards, so a later sendLocationCoordinates
     * call is needed once access is granted.
     */
    public GPSTracker(JSWebviewInterface.MyCallbackInterface callbackContext) {
        this.callbackContext = callbackContext;
        if(locationPermissionRequired()) {
            requestLocationPermission();
        } else {
            sendLocationCoordinates();
        }
    }

    /**
     * Shares the instance lock with sendLocationCoordinates. If no location was ever obtained it
     * first installs the placeholder, so a fresh instance returns
     * {"latitude":0.0,"longitude":0.0}.
     */
    public synchronized JSONObject getLastLocation(){
        JSONObject coordinates = new JSONObject();
        try {
            if(this.location == null) {
                setupDefaults();
            }
            coordinates.put("latitude", latitude);
            coordinates.put("longitude", longitude);
        } catch(JSONException e) {
            Log.d("getLastLocation", "Exception: " + e.getMessage());
        }
        return coordinates;
    }

    /**
     * Creates a placeholder Location at (0, 0) with an empty provider name and copies it into
     * latitude and longitude; sendLocationCoordinates recognises these zeros and does not report
     * them.
     */
    void setupDefaults() {
        try{
            location = new Location("");
            location.setLatitude(0.0);
            location.setLongitude( 0.0);

            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } catch(Exception e) {
            Log.d("setupDefaults", "Exception: " + e.getMessage());
        }

    }
    
    /**
     * Posted to the main looper because the permission dialog is shown from the UI thread; the
     * result for request code 1 goes to the activity, not to this class. Returns false in every
     * case, so callers cannot learn the outcome from it.
     */
    public boolean requestLocationPermission(){
        try {
            Handler mainHandler = new Handler(callbackContext.getActivity().getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(callbackContext.getActivity(), new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    } , 1);
                }
            });
        } catch (Exception e) {
            Log.d(LOG_TAG, "checkForPermissions - Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * True when either fine or coarse permission is missing, whereas getLocation proceeds when at
     * least one is granted; any exception is logged and reported as not required.
     */
    public boolean locationPermissionRequired(){
        try {
            if ((ContextCompat.checkSelfPermission( callbackContext.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION )!= PackageManager.PERMISSION_GRANTED )
                    || (ContextCompat.checkSelfPermission( callbackContext.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )) {
                return true;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "locationPermissionRequired - Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * The zero test compares the JSON string forms, so a placeholder fix reads "0.0" and is
     * dropped; success is called only when both values differ from 0.0, e.g. (51.5, 0.0) is logged
     * and not sent. A null location comes only from getLocation's early return for missing
     * permissions.
     */
    public synchronized void sendLocationCoordinates() {
        try {
            Location location = getLocation();
            if(location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                JSONObject coordinates = new JSONObject();
                coordinates.put("latitude", latitude);
                coordinates.put("longitude", longitude);
                if(!coordinates.getString("latitude").equals("0.0") && !coordinates.getString("longitude").equals("0.0")) {
                    callbackContext.success(coordinates);
                } else {
                    Log.d (LOG_TAG, "Coordinate values not set, Result: 0.0");
                }
            } else {
                Log.d(LOG_TAG, "Could not capture location coordinates");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "sendLocationCoordinates - Exception: " + e.getMessage());
        }
        catch (Throwable e) {
            Log.d(LOG_TAG, "sendLocationCoordinates - Runtime Exception: " + e.getMessage());
        }
    }

    public Location getLocation() {
        try {
            // The manager is looked up again on every call and kept in the field so stopUsingGPS
            // can remove the updates registered below.
            locationManager = (LocationManager) callbackContext.getActivity().getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, the settings dialog is posted to the main thread and no fix
            // is read, so the method returns the stored or placeholder location.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
                Log.d("getLocation", "isGPSEnabled: not enabled - Show Settings Dialog");
                new Handler(callbackContext.getActivity().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showSettingsAlert();
                    }
                });
            } else {
                // checking if the app has permission to access the GPS location sensor
                if ((ActivityCompat.checkSelfPermission( callbackContext.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission( callbackContext.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                    // Reached only when both permissions are missing; this is the only path that
                    // returns null.
                    requestLocationPermission();
                    return null;
                }

                // getting location from network
                if (isNetworkEnabled) {
                    // Registering this listener keeps the provider active, with a one-minute
                    // minimum interval and a 10-metre minimum move, but the value used comes from
                    // getLastKnownLocation, which may be null or stale.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(LOG_TAG, "getLocation - Network Enabled");

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }

                // if GPS is enabled and no location was found via network provider,
                // then try get the GPS location information
                if (isGPSEnabled && location == null) {
                    // GPS is consulted only while location is null; because the field persists, a
                    // fix or placeholder from an earlier call also skips this branch when the
                    // network provider is off.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d(LOG_TAG, "getLocation - GPS Enabled");

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }

            }

        } catch (Exception e) {
            // A failure is reported through error, but execution continues to the placeholder
            // below, so sendLocationCoordinates then sees (0, 0) and sends no success after the
            // error.
            Log.d(LOG_TAG, "getLocation - Exception : " + e);

            JSONObject error = PASystem.getErrorMessage("Exception in getting user location");
            callbackContext.error(error);
        }

        // Gives a non-null return on every path except the permission early return.
        if(location == null) {
            setupDefaults();
        }
        return location;
    }

    /**
     * Unregisters this listener from the manager getLocation last obtained; before any getLocation
     * call there is no manager and nothing happens.
     */
    public void stopUsingGPS() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        } catch (NullPointerException e) {
            Log.d("stopUsingGPS", "Exception: " + e);
        }
    }

    /**
     * Must run on the main thread, which is why getLocation posts it; the positive button opens
     * the system location settings and the negative one only dismisses the dialog.
     */
    public void showSettingsAlert() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(callbackContext.getActivity());

            // Setting Dialog Title
            alertDialog.setTitle("GPS Settings");
            // Setting Dialog Message
            alertDialog
                    .setMessage("GPS is not enabled. Do you want to go to settings menu?");

            // On pressing Settings button
            alertDialog.setPositiveButton("Settings",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            callbackContext.getActivity().startActivity(intent);
                        }
                    });

            // on pressing cancel button
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();

        } catch (Exception e) {
            Log.d("showSettingsAlert", "Exception: " + e);
        }
    }

    /**
     * Left empty, so the updates registered in getLocation never change a stored value.
     */
    @Override
    public void onLocationChanged(Location location) {
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    /**
     * Returns null, so binding gives no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
