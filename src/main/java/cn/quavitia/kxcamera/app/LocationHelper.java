/*
 * Supplies a recent device location while the helper is switched on by setActive. If Google Play
 * services is available, activation asks the fused client for its last known location and, when
 * there is none, for one current location, keeping a copy in lastLocation. Otherwise activation
 * requests one network update, which the single LocationProvider listener records. getLocation
 * returns null while inactive and otherwise reads the source that the Play services check chose.
 * Both the listener and getLocation read the shared active flag.
 */
package cn.quavitia.kxcamera.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

public class LocationHelper {

    /**
     * Holds a single listener bound to the network provider; startLocationUpdates registers
     * providers[0], and stopLocationUpdates removes every entry.
     */
    LocationProvider[] providers = new LocationProvider[]{new LocationProvider("network"),};

    private LocationManager locationManager;

    private com.google.android.gms.location.FusedLocationProviderClient fusedClient;

    private boolean playServicesAvailable;

    /**
     * Held weakly, so this helper does not keep the listener alive; each notification first checks
     * that the listener still exists.
     */
    private WeakReference<LocationStateListener> callback;

    private Context context;

    /**
     * Written only by the fused path and not cleared on deactivation, so getLocation relies on the
     * active check to hide it.
     */
    private Location lastLocation;
    private boolean active;
    /**
     * Reports no cancellation and returns null when a cancel listener is added.
     */
    private com.google.android.gms.tasks.CancellationToken cancellationToken;

    public LocationHelper(Context activity, LocationStateListener listener) {
        context = activity;
        callback = new WeakReference<>(listener);

        // 0 is ConnectionResult.SUCCESS. The check runs once, so the chosen path stays fixed for
        // the life of this helper.
        playServicesAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;

        cancellationToken = new com.google.android.gms.tasks.CancellationToken() {
            @Override
            public com.google.android.gms.tasks.CancellationToken onCanceledRequested(com.google.android.gms.tasks.OnTokenCanceledListener listener) {
                return null;
            }

            @Override
            public boolean isCancellationRequested() {
                return false;
            }
        };
    }

    /**
     * The lint permission warning is suppressed because setActive checks permission first. The
     * success listener is registered with context cast to Activity, so on this path the helper
     * must be built with an Activity or the cast throws.
     */
    @SuppressLint("MissingPermission")
    private void requestLastLocation() {
        if (fusedClient == null) {
            fusedClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);
        }

        fusedClient.getLastLocation()
                .addOnSuccessListener((Activity) context, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        Log.d("LocationManager", "LastLocation onSuccess " + location);

                        // A null last location triggers one current-location request. Its result
                        // is copied in the same way, and a null result leaves lastLocation
                        // unchanged.
                        if (location != null) {
                            // Copied so that later changes to the object passed in do not alter
                            // the stored value.
                            lastLocation = new Location(location);
                        } else {
                            // 102: balanced power accuracy
                            fusedClient.getCurrentLocation(102, cancellationToken)
                                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            Log.d("LocationManager", "CurrentLocation onSuccess " + location);
                                            if (location != null) {
                                                lastLocation = new Location(location);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    private void startLocationUpdates() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager != null) {
            try {
                // Asks for a single update, not a stream, so the listener gets no further fixes
                // until activation runs again; callbacks arrive on the main thread.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, providers[0], Looper.getMainLooper());
            } catch (SecurityException ex) {
                Log.i("LocationManager", "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d("LocationManager", "provider does not exist " + ex.getMessage());
            }
            Log.d("LocationManager", "startReceivingLocationUpdates");
        }
    }

    private void stopLocationUpdates() {
        if (locationManager != null) {
            for (LocationProvider provider: providers) {
                try {
                    locationManager.removeUpdates(provider);
                } catch (Exception ex) {
                    Log.i("LocationManager", "fail to remove location listener, ignore", ex);
                }
            }
            Log.d("LocationManager", "stopReceivingLocationUpdates");
        }
        // The listener is told that location is unavailable even when no LocationManager was ever
        // created.
        if (callback != null) {
            LocationStateListener listener = callback.get();
            if (listener != null) {
                listener.onLocationUnavailable();
            }
        }
    }

    private void stopFusedUpdates() {
    }

    public Location getLocation() {
        if (!active) {
            // If we're not listening
            return null;
        }
        if (playServicesAvailable) {
            return lastLocation;
        }

        // Without Play services, returns the first listener that holds a fix. For example, before
        // any network update arrives hasFix is false, so the result is null.
        for (LocationProvider provider: providers) {
            Location l = provider.getValidLocation();
            if (l != null) {
                return l;
            }
        }
        Log.d("LocationManager", "No location received yet.");
        return null;
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (active) {
                // 0 is PackageManager.PERMISSION_GRANTED, and either fine or coarse permission is
                // enough. With neither, active is reset, so a later setActive(true) tries again.
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0
                        && androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    // No location permission granted yet.
                    this.active = false;
                    return;
                }

                if (playServicesAvailable) {
                    requestLastLocation();
                } else {
                    startLocationUpdates();
                }
            } else {
                if (playServicesAvailable) {
                    stopFusedUpdates();
                } else {
                    stopLocationUpdates();
                }
            }
        }
    }

    /**
     * Listener for one named provider. It keeps the latest accepted fix in a preallocated Location
     * and copies each update into it with set().
     */
    private class LocationProvider implements LocationListener {
        String provider;
        Location location;
        /**
         * False until the first accepted update; cleared when the provider is disabled or reports
         * that it is out of service or temporarily unavailable.
         */
        boolean hasFix = false;

        public LocationProvider(String provider) {
            this.provider = provider;
            this.location = new Location(provider);
        }

        public Location getValidLocation() {
            if (hasFix) {
                return location;
            } else {
                return null;
            }
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            // Rejects null and the exact point 0.0, 0.0: latitude 0.0 with longitude 0.0 is
            // dropped, while 0.0 with 12.5 is kept.
            if (newLocation != null
                    && (newLocation.getLatitude() != 0.0 || newLocation.getLongitude() != 0.0)) {
                // Here provider is this listener's field, so the GPS callback fires only for a
                // listener built for "gps" and only while the helper is active.
                if (callback != null && active && "gps".equals(provider)) {
                    LocationStateListener listener = callback.get();
                    if (listener != null) {
                        listener.onGpsStateChanged(true);
                    }
                }
                if (!hasFix) {
                    Log.d("LocationManager", "Got first location.");
                }
                location.set(newLocation);
                hasFix = true;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            hasFix = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case android.location.LocationProvider.OUT_OF_SERVICE:
                case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
                    hasFix = false;
                    // In this method provider is the parameter, which shadows the field, so the
                    // check uses the name that the system reports.
                    if (callback != null && active && "gps".equals(provider)) {
                        LocationStateListener listener = callback.get();
                        if (listener != null) {
                            listener.onGpsStateChanged(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface LocationStateListener {
        // This is called when location updates are stopped
        void onLocationUnavailable();
        // This is called when gps provider's status changed
        void onGpsStateChanged(boolean inUse);
    }

}
