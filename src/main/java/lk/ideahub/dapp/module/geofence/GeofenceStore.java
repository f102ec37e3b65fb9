/*
 * Registers a list of Play Services geofences with the location service in a single short-lived
 * client session. The constructor copies the list and starts an asynchronous connect. onConnected
 * builds the GeofencingRequest and, only if fine location permission is granted, submits it with a
 * PendingIntent aimed at GeoFenceIntentService. onResult logs the outcome and disconnects, and
 * without the permission the client disconnects without submitting anything.
 */
package lk.ideahub.dapp.module.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import lk.ideahub.framework.android.common.Logger;

public class GeofenceStore implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>{

	private GoogleApiClient googleApiClient;
	private GeofencingRequest geofencingRequest;
	private ArrayList<com.google.android.gms.location.Geofence> geofences;
	private PendingIntent pendingIntent;
	private Context context;
	private GeofenceRequest geofenceRequest;
    private final String tag= getClass().getCanonicalName();
	
	/**
	 * The list is copied, so later changes to the caller's list do not change what onConnected
	 * submits; connect() returns at once and onConnected runs later.
	 */
	public GeofenceStore(Context context,ArrayList<com.google.android.gms.location.Geofence> geofences,GeofenceRequest geofenceRequest){
		log("Geo fence store class");
		this.geofenceRequest = geofenceRequest;
		this.context=context;
        this.geofences = new ArrayList<>(geofences);
		pendingIntent=null;
		googleApiClient=new GoogleApiClient.Builder(context)
							.addApi(LocationServices.API)
							.addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this)
							.build();
		log("Google api client was connected");
		googleApiClient.connect();
	}
	
	
	/**
	 * Created on first use and then reused. The request code comes from (int)(Math.random() *
	 * 100), a value from 0 to 99, and FLAG_UPDATE_CURRENT updates the extras of any matching
	 * existing PendingIntent.
	 */
	private PendingIntent getPendingIntent() {
		if(pendingIntent == null){
			log("Creating PendingIntent");
		    Intent intent = new Intent(context, GeoFenceIntentService.class);
		    pendingIntent = PendingIntent.getService(context,(int)(Math.random() * 100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingIntent;
	}

	@Override
	public void onConnectionSuspended(int i) {
		  log("Connection suspended.");		
	}

	@Override
	public void onConnected(Bundle bundle) {
		 log("We're connected, now we need to create a Geo fencing Request with the geo fences we have stored.");

		geofencingRequest = new GeofencingRequest.Builder()
				.addGeofences(geofences)
				.build();

		pendingIntent =	getPendingIntent();
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			// Geofence transitions are delivered through this PendingIntent to
			// GeoFenceIntentService; the status of the submission arrives in onResult.
			PendingResult<Status> pendingResult = LocationServices.GeofencingApi.addGeofences(googleApiClient, geofencingRequest, pendingIntent);
			log("Submitting the request to monitor geo fences.");
			pendingResult.setResultCallback(this);
			log("Set the result callbacks listener to this class.");
		} else {
			googleApiClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		 // A failed connection is only logged; nothing retries or reconnects, so no geofences are
		 // submitted by this instance.
		 log("Connection failed.");		
	}

	@Override
	public void onResult(Status status) {
		// Disconnects on every status before logging it, so each instance submits its request
		// once.
		googleApiClient.disconnect();
		if (status.isSuccess()) {
			log("Success!");
        } else if(status.hasResolution()){
            log("hasResolution");
        }else if(status.isCanceled()){
            log("Canceled");
        }else if(status.isInterrupted()){
            log("Interrupted");
        }else{
			log("No result " +status.toString());
		}
	}
	
	
	
	void log(String msg){
		Logger.log(tag, msg);
	}

}
