package com.melrinia.androidcommons.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.melrinia.androidcommons.exceptions.GPSProviderDisabledException;
import com.melrinia.androidcommons.exceptions.InitializationException;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.Queue;

/**
 * Class to obtain location from GPS and network
 */
public class GPSService implements LocationListener {
    // Singleton
    private static GPSService instance = null;

    static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    static final long MIN_TIME_BW_UPDATES = 60 * 1000;

    private final LocationManager locationManager;
    private final Queue<GPSResultCallback> callbackQueue;

    /**
     * @param ctx the context used to start the location service
     *
     * @return an instance of this class configured to provide location with {@code ctx} as source
     *
     * @throws InitializationException if the context is null or the location manager cannot be created
     * @throws SecurityException if no location permissions are given
     */
    public synchronized static GPSService getInstance(Context ctx) throws InitializationException, SecurityException {
        // Only the first call's context is used. Later calls return the same instance and ignore
        // ctx.
        if (instance == null) {
            instance = new GPSService(ctx);
        }
        return instance;
    }

    /**
     * Thirty seconds, in milliseconds.
     */
    public static final long DEFAULT_MAX_TIME_SINCE_LAST_UPDATE = 30 * 1000L;

    /**
     * @return The most recent of the last known locations of the GPS, network and passive providers
     *
     * @throws GPSProviderDisabledException if the GPS is not enabled
     * @throws SecurityException if no location permissions are given
     */
    public Location obtainLocation() throws GPSProviderDisabledException {
        if (!isGPSEnabled()) {
            throw new GPSProviderDisabledException();
        }

        // Last known locations only; no fresh fix is requested, so any of these may be null or
        // stale.
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        // May return null when no provider has a last known location.
        return pickNewer(gpsLocation, networkLocation, passiveLocation);
    }

    /**
     * Method to wait for the first available location update
     *
     * @param lc the callback to handle the result
     *
     * @throws GPSProviderDisabledException if the GPS is not enabled
     * @throws SecurityException if no location permissions are given
     */
    public synchronized void requestNewLocation(GPSResultCallback lc) throws GPSProviderDisabledException, SecurityException {
        if (!isGPSEnabled()) {
            throw new GPSProviderDisabledException();
        }
        // The callback runs on the next location update from any registered provider, not only
        // GPS.
        callbackQueue.add(lc);
    }

    @Override
    public synchronized void onLocationChanged(@NonNull Location newLocation) {
        // Runs the callbacks queued before this update, so each is invoked exactly once and must
        // re-register for another result, which waits for the next update.
        for (int waiting = callbackQueue.size(); waiting > 0; waiting--) {
            Objects.requireNonNull(callbackQueue.poll()).onResult(newLocation);
        }
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {}

    @Override
    public void onProviderEnabled(@NonNull String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     *
     * @return {@code true} if the GPS provider is enabled, {@code false} otherwise
     */
    public boolean isGPSEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Singleton
    private GPSService(Context ctx) throws InitializationException {
        if (null == ctx) throw new InitializationException(InitializationException.NULL_CONTEXT);

        // Any failure between here and requestUpdates leaves instance null, so getInstance will
        // retry on the next call.
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (null == locationManager) {
            throw new InitializationException("Unable to initialize the location manager");
        }
        callbackQueue = new ArrayDeque<>();

        // Registers this object as the listener; without it onLocationChanged never fires and
        // queued callbacks never run.
        requestUpdates();
    }

    private void requestUpdates() {
        // GPS is asked for updates every 100 ms and 1 m. Network and passive use 60 s and 10 m.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                100, 1, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
    }

    private void removeUpdates() {
        locationManager.removeUpdates(this);
    }

    /**
     * Compares fixes by elapsed realtime, so wall-clock changes do not matter. A missing fix
     * counts as time 0. Ties go to GPS, then network. If all three are null, gps, which is null,
     * is returned.
     */
    private Location pickNewer(Location gps, Location network, Location passive){
        long gpsTime = gps == null ? 0:gps.getElapsedRealtimeNanos();
        long networkTime = network == null ? 0:network.getElapsedRealtimeNanos();
        long passiveTime = passive == null ? 0:passive.getElapsedRealtimeNanos();

        if(gpsTime >= networkTime && gpsTime >= passiveTime){
            return gps;
        }else if(networkTime >= passiveTime){
            return network;
        }else{
            return passive;
        }
    }
}
