/*
 * Screen for placing a circular geofence on a map by hand and saving it. The add button drops a
 * draggable marker at a fixed point; when a drag ends, the position is recorded and the first
 * options panel is swapped for the second. The seek bar redraws a preview circle around that
 * position as it moves and commits the radius when released, and save checks the name and radius
 * before building a Geofence and a GeofenceRequest for GeofenceStore. The map sits inside a
 * ScrollView, and the CustomMapView touch callback keeps the scroll view from taking map gestures.
 * The location layer and map listeners are enabled only once a location permission is held.
 */
package lk.ideahub.dapp.module.geofence;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.atlinkcom.mydeals.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MapsActivityTest extends FragmentActivity 
implements GoogleMap.OnCameraChangeListener, 
GoogleMap.OnMarkerDragListener {

	/**
	 * Null until setupMap obtains it from the CustomMapView fragment.
	 */
	private GoogleMap map;

	private Button addButton;
	public static TextView logView;

	/**
	 * Set from the marker's position when a drag ends; it stays 0 until the first drag.
	 */
	private double latitude;
	private double longitude;
	private String logTag = "info";
	private TextView radiusLabel;
	private EditText nameInput;
	/**
	 * Committed radius, set when the seek bar is released and reset to 0 after a save or cancel; a
	 * save with 0 or less is refused.
	 */
	private int radius;
	private SeekBar radiusSeekBar;
	/**
	 * The three lists are created in onCreate and grow together, one entry each per save.
	 */
	ArrayList<Geofence> geofences;
	ArrayList<LatLng> points;
	ArrayList<Integer> radii;
	/**
	 * Holds the single preview circle so it can be removed before the next one is drawn.
	 */
	private Circle circle;
	private RelativeLayout optionsLayout1,optionsLayout2;
	private ScrollView scrollView;

	private void drawRadiusCircle(double lat,double longt,int radius){

		// Removing the old circle first leaves at most one preview on the map.
		if(circle != null)
			circle.remove();

		circle = map.addCircle(new CircleOptions().center(new LatLng(lat, longt)).radius(radius).fillColor(0x40ff0000).strokeColor(0).strokeWidth(2.0f));

	}

	private void setupMap() {
		// The guard means repeated calls from onCreate and onResume do the setup once the map is
		// obtained; if getMap returns null, the whole block runs again on the next call.
		if (map == null) {
			map = ((CustomMapView) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			
			scrollView = (ScrollView)findViewById(R.id.my_sv);
			
			((CustomMapView) getSupportFragmentManager().findFragmentById(R.id.map)).setListener(new CustomMapView.MapTouchListener() {
	            @Override
	            public void onMapTouch() {
	            	// Stops the ScrollView from intercepting the current gesture, so dragging on
	            	// the map pans the map instead of scrolling the page.
	            	scrollView.requestDisallowInterceptTouchEvent(true);
	            }
	        });
			
			// The listener removes itself, so this scroll runs after the first layout pass only.
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
			    @Override
			    public void onGlobalLayout()
			    {
			    	scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    	scrollView.smoothScrollBy(0, 100);
			    }
			});
			// initMap needs a live map, so it is skipped if the fragment returned none.
			if (map != null) {
				initMap();
			}
		}

	}

	private void initMap() {
		// Centres the camera at zoom 16 on the same fixed point where the add button later drops
		// the marker.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(7.4706332, 80.3598278), 16));
		map.setMapType(1);
		map.setTrafficEnabled(false);

		// Without either permission, only fine location is requested, and the listeners wait for
		// onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			// Request code 123 must match the case handled in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION},
					123);

		}else{

			map.setMyLocationEnabled(true);
			map.setOnCameraChangeListener(this);
			map.setOnMarkerDragListener(this);
		}
	}

	private String currentTimestamp(){

		// Second resolution, so two saves with the same name within the same second produce the
		// same request ID.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return sdf.format(new Date());

	}

	/**
	 * Returns true if either location permission is held; otherwise it requests both and returns
	 * false.
	 */
	private boolean checkLocationPermission(){

		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION},
					123);
			return false;
		}else{
			return true;
		}
	}

	void addMarker(double lat,double longt){
		map.addMarker(new MarkerOptions()
		.draggable(true)
		.position(new LatLng(lat, longt))
		.title("Drag"));
	}
	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	/**
	 * Uses the position from the last drag and the committed radius, so it must run after both are
	 * set.
	 */
	void saveGeofence(String gfName){
		
		points.add(new LatLng(latitude, longitude));
		radii.add(radius);
		// The ID is the name, a space and the timestamp, and it is shared by the Geofence and the
		// GeofenceRequest.
		String id = gfName+" "+currentTimestamp();
		logMessage(id);
	 	// Loitering delay is 30000 ms, so a dwell transition fires 30 seconds after entry.
	 	geofences.add(new Geofence.Builder()
	 	 	    			.setRequestId(id)
	 	    				.setCircularRegion(latitude, longitude, radius)
	 	    				.setExpirationDuration(Geofence.NEVER_EXPIRE)
	 	    				.setLoiteringDelay(30000)
	 	    				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
	 	    						| Geofence.GEOFENCE_TRANSITION_DWELL)
	 	    				.build());

	 	GeofenceRequest geofenceRequest = new GeofenceRequest();
	 	geofenceRequest.setGfRequestId(id);
	 	geofenceRequest.setLatitude(latitude);
	 	geofenceRequest.setLongitude(longitude);
	 	geofenceRequest.setRadius(radius);
	 	geofenceRequest.setName(gfName);
	 	// GeofenceStore receives the whole accumulated geofence list plus a request for the newest
	 	// one; the instance is not kept.
	 	new GeofenceStore(this, geofences, geofenceRequest);
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}
	
	void logMessage(String message){

		Log.d(logTag,message);
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

		LatLng pos = marker.getPosition();
		latitude = pos.latitude;
		longitude = pos.longitude;

		// Swapping panels shows the name, radius and save controls only after a marker has been
		// placed.
		optionsLayout1.setVisibility(View.GONE);
		optionsLayout2.setVisibility(View.VISIBLE);

		logMessage("on drag end :" + latitude + " dragLong :" + longitude);

	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

     super.onCreate(savedInstanceState);
     setContentView(R.layout.activity_maps_test);
     
     
     addButton = (Button) findViewById(R.id.button_add);
     Button button2 = (Button) findViewById(R.id.button_show_gf);
     Button button3 = (Button) findViewById(R.id.button_clear_map);
     Button button4 = (Button) findViewById(R.id.button_delete_gf);
     
     Button saveButton = (Button) findViewById(R.id.btn_save_gf);
     Button cancelButton = (Button) findViewById(R.id.btn_cancel_gf);
     
     nameInput = (EditText)findViewById(R.id.editTextGfName);
     radiusSeekBar = (SeekBar)findViewById(R.id.seekBar);
     radiusLabel = (TextView)findViewById(R.id.tv_value);
     optionsLayout1 = (RelativeLayout)findViewById(R.id.option_lay1);
     optionsLayout2 = (RelativeLayout)findViewById(R.id.option_lay2);
     
     RelativeLayout mapLay = (RelativeLayout)findViewById(R.id.lay_map_fragment);
     
     logView = (TextView)findViewById(R.id.tv_logs);
     logView.setMovementMethod(new ScrollingMovementMethod());
     
     optionsLayout1.setVisibility(View.VISIBLE);
     optionsLayout2.setVisibility(View.GONE);
     
     // The label starts as progress over maximum, the same format used when the seek bar is
     // released.
     radiusLabel.setText("Radios: "+radiusSeekBar.getProgress()+"/"+radiusSeekBar.getMax());

     logMessage("On create called");
     
     // setupMap runs before the lists below are created, so no save can happen until onCreate
     // finishes.
     this.setupMap();

     
     DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
     int width = displaymetrics.widthPixels ;
     int height = displaymetrics.heightPixels ;

     // Sizing the map container to the full screen height pushes the options below it, so the
     // ScrollView must scroll to reach them.
     mapLay.getLayoutParams().height = height;
    
     geofences = new ArrayList<Geofence>();
     points = new ArrayList<LatLng>();
     radii = new ArrayList<Integer>();
     
     addButton.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View arg0) {
 			// clear removes any earlier marker and preview circle before the new marker is placed.
 			map.clear();
 			addMarker(7.4706332, 80.3598278);
 			
 		}
 	});
     
     saveButton.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View arg0) {
 			// The name is checked first; the radius error is shown only once the name is
 			// non-blank.
 			if(nameInput.getText().toString().trim().length()==0){
 				nameInput.setError("Enter GF name");
 			}else if(radius <= 0){
 				radiusLabel.setError("Select radius");
 			}else{
 				saveGeofence(nameInput.getText().toString());
 				optionsLayout1.setVisibility(View.VISIBLE);
 				optionsLayout2.setVisibility(View.GONE);
 				map.clear();
 				// Resetting radius makes the next save fail until the seek bar is released again.
 				radius = 0;
 			}
 		}
 	});
     
     cancelButton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			optionsLayout1.setVisibility(View.VISIBLE);
			optionsLayout2.setVisibility(View.GONE);
			map.clear();
			// Cancel discards the marker and preview the same way a save does, without storing
			// anything.
			radius = 0;
		}
	});
     
     button2.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View arg0) {
 			
 		}
 	});
     
     button3.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View arg0) {

 			map.clear();
 
 			
 		}
 	});
     
     button4.setOnClickListener(new OnClickListener() {
  		
  		@Override
  		public void onClick(View arg0) {
  			 
  			map.clear();
  			
  			
  		}
  	});
     
     radiusSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
		// Keeps the latest progress so the release handler can commit it.
		int progress = 0;
		
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1,
				boolean arg2) {
			this.progress = arg1;
			radiusLabel.setText(""+this.progress);
			// The preview is centred on the last drag position, which is 0,0 before any drag.
			drawRadiusCircle(latitude, longitude, arg1);
		
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			radiusLabel.setText("Radios: " + progress + "/" + arg0.getMax());
			// The radius is committed only when the finger lifts, so the save check sees the last
			// released value.
			radius = progress;
			
		}
		 
	 });
     
     
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case 123: {
	            // Both permissions are re-checked before enabling, since the grant array may cover
	            // only fine location.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
	            			ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	        			map.setMyLocationEnabled(true);
	        			map.setOnCameraChangeListener(this);
	        			map.setOnMarkerDragListener(this);
	        		}
	            }
	            return;
	        }
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; without a permission it requests one and skips setup until a later
		// resume.
		if(checkLocationPermission()){
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {

				// Shows the Play services error dialog for the same status code and skips map
				// setup.
				GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(this), this, 0).show();
	        }else{

	        	this.setupMap();
	        }
	    }
		
		
	}


	@Override
	protected void onStart() {
		
		 super.onStart();
		 
		
		 
	}

	

	@Override
	protected void onStop() {
		
		super.onStop();
		
	}



}
