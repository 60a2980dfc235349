/*
 * Keeps the newest known coordinates in one live instance and forwards network changes. Creating
 * it registers a connectivity receiver that passes getNetworkState to the callback on each
 * broadcast. startLocation seeds the coordinates from last-known fixes and asks for one fresh fix;
 * the listener stores that fix and unregisters itself. stop undoes both registrations and clears
 * the static instance only if it is still this one, so a newer create is kept.
 */
package com.brinotro.chocolateime.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Where the user is, for scene-sensitive words: latitude and longitude from Android's location
 * service (10000 while unknown) and a place id naming the spot. It also reports every change of
 * the network state (the active network's type, ConnectivityManager.TYPE_MOBILE 0 or TYPE_WIFI 1
 * and so on, -1 when offline) to the callback it was created with.
 */
public class LocationService {
	/**
	 * Outside every valid latitude and longitude, so it can mark a value not yet known.
	 */
	public static final float UNKNOWN = 10000f;

	/** Told the network state each time it changes. */
	public interface StateChangeCallback {
		void onStateChanged(int networkState);
	}

	/**
	 * Replaced by each create; a previous instance keeps its receiver until its own stop.
	 */
	private static LocationService instance;

	private final Context context;
	private final StateChangeCallback callback;
	/**
	 * Written only by setLocation; stored as float, so about seven significant digits survive.
	 */
	private float latitude = UNKNOWN;
	private float longitude = UNKNOWN;

	private final LocationListener updateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Removing the listener after the first fix makes the request in startLocation a
			// one-shot.
			setLocation(location);
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// The state is read fresh on each broadcast, so the callback can hear the same value
			// twice in a row.
			callback.onStateChanged(getNetworkState());
		}
	};

	private LocationService(Context context, StateChangeCallback callback) {
		this.context = context;
		this.callback = callback;
		// Registered on the application context that create passes in.
		context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Made by each input method service as it starts; stop() when the service ends. */
	public static LocationService create(Context context, StateChangeCallback callback) {
		// Stores the application context rather than the caller's, so the instance does not hold
		// the service.
		instance = new LocationService(context.getApplicationContext(), callback);
		return instance;
	}

	/** Stops listening to the network and to location updates. */
	public void stop() {
		// Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so stop runs once per instance.
		context.unregisterReceiver(networkReceiver);
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updateListener);
		if (instance == this) {
			instance = null;
		}
	}

	/** Null until LatinIME created it. */
	public static LocationService getInstance() {
		return instance;
	}

	public int getNetworkState() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// -1 both when there is no active network and when one exists but is not connected.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	/**
	 * Takes the newest last-known fix of the enabled providers at once and asks the first of them
	 * for a fresh one.
	 */
	public void startLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Enabled providers only.
			List<String> providers = manager.getProviders(true);
			Location best = null;
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				// The newest fix time wins regardless of accuracy: a network fix from 10 s ago
				// beats a GPS fix from an hour ago.
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			}
			if (best != null) {
				setLocation(best);
			}
			// Asks only the first enabled provider, with minimum time and distance 0, and delivers
			// on the main looper, so the listener runs there.
			if (!providers.isEmpty()) {
				manager.requestLocationUpdates(providers.get(0), 0, 0, updateListener,
						Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// location not permitted: it stays as it was
		}
	}

	private void setLocation(Location location) {
		latitude = (float) location.getLatitude();
		longitude = (float) location.getLongitude();
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	/** The place id: the spot rounded to a cell of 0.01 degree (about a kilometre). */
	public String getPlaceId(float lat, float lng) {
		// Locale.US keeps '.' as the decimal mark: 39.9042, 116.4074 gives "39.90,116.41" even
		// where the default locale writes commas.
		return String.format(Locale.US, "%.2f,%.2f", lat, lng);
	}
}
