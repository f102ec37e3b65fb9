/*
 * Shows a deal outlet on a Google map with the user's position and an animated driving route
 * between them. onCreate sizes the camera area from the screen, creates a main-thread Handler and
 * reads the outlet from the "DealsMapData" JSON extra. loadMap then places markers and asks the
 * Directions web service for a route. The response is parsed on a separate thread, which feeds
 * points into the shared optionsPolyLine under its lock and signals the Handler to redraw the line
 * on the main thread.
 */
package lk.ideahub.dapp.module.deals.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.atlinkcom.mydeals.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lk.ideahub.dapp.common.LocationHelper;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.GpsLocation;
import lk.ideahub.framework.android.request.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity {

    /**
     * Set once by loadMap and null until then; showMarkers and the Handler both draw on it.
     */
    private GoogleMap googleMap;
    /**
     * Outlet fields copied from the extra as strings; latitude and longitude are parsed to doubles
     * when markers and the route are built.
     */
    private String latitude, longitude, address, name;
    private Handler handler;
    private Context context;
    /**
     * Shared by the route thread, which appends points, and the main-thread Handler, which draws
     * them; both lock on this object.
     */
    private PolylineOptions optionsPolyLine = new PolylineOptions();
    /**
     * Total milliseconds spread over the route's points when animating.
     */
    private final int routeAnimationDuration = 2500;

    /**
     * Camera bounds area and padding in pixels; onCreate replaces these defaults with the screen
     * size and 15% of its width.
     */
    int mapWidth = 10, mapHeight = 10, padding = 30;

    /**
     * Decodes an encoded polyline: each value is read in 5-bit chunks from characters offset by
     * 63, a chunk with the 0x20 bit set means more chunks follow, the low bit marks a negative
     * value, and each value is a delta added to the running latitude or longitude.
     */
    private List<LatLng> decodePolyline(String encodedPoints) {

        List<LatLng> polyList = new ArrayList<LatLng>();

        int index = 0, codeLastIndex = encodedPoints.length();

        int result = 0, shiftLeftVal = 0, byteBitRange = 0x1f, byteBitAdd = 0x20, polyCurrLat = 0, polyCurrLng = 0, polyCurrByte = 0, byteBitOffset = 63, decodeBitVal = 1;

        while (index < codeLastIndex) {

            shiftLeftVal = 0;
            result = 0;

            do {

                // Example: 'A' (65) gives 2 with no continuation bit, so result is 2; '@' (64)
                // gives 1.
                polyCurrByte = encodedPoints.charAt(index++) - byteBitOffset;
                result |= (polyCurrByte & byteBitRange) << shiftLeftVal;
                shiftLeftVal += 5;

            } while (polyCurrByte >= byteBitAdd);

            // Result 2 has low bit 0 and adds 2>>1 = 1; result 1 has low bit 1 and adds ~0 = -1,
            // so results 0, 1, 2, 3 mean 0, -1, 1, -2.
            polyCurrLat += (result & decodeBitVal) != 0 ? ~(result >> 1) : (result >> 1);

            shiftLeftVal = 0;
            result = 0;

            do {

                polyCurrByte = encodedPoints.charAt(index++) - byteBitOffset;
                result |= (polyCurrByte & byteBitRange) << shiftLeftVal;
                shiftLeftVal += 5;

            } while (polyCurrByte >= byteBitAdd);

            polyCurrLng += (result & decodeBitVal) != 0 ? ~(result >> 1) : (result >> 1);

            // Running totals are in units of 1e-5 degrees, so a total of 1 becomes 0.00001.
            LatLng latLng = new LatLng(((double) polyCurrLat / 1E5), (((double) polyCurrLng / 1E5)));

            polyList.add(latLng);
        }
        return polyList;
    }

    /**
     * Works only while googleMap is still null, so the onResume call after onCreate does nothing
     * once a map exists; markers and the route request follow only when a map is returned.
     */
    private void loadMap() {

        try {
            if (googleMap == null) {

                // getMap can return null when no map is available, which is logged below.
                googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

                if (googleMap != null) {

                    showMarkers();
                    requestRoute();
                } else {
                    Logger.log("I", "Map initiation fails");
                }
            }
        } catch (Exception ex) {
            Logger.log("I", "Cannot load the map: " + ex.toString());
        }

    }

    /* to draw markers on the map
    *  the outlet may come with a name, an address, both or neither
    */
    private void showMarkers() {

        // With outlet coordinates, the user marker is added only when a location is known, and the
        // outlet marker uses whichever of name and address exist as title and snippet.
        if (latitude != null && longitude != null) {

            LatLng latLngOutlet = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            GpsLocation location = LocationHelper.getLocation(context);
            LatLng latLngUser = null;
            if (location != null) {
                latLngUser = new LatLng(Double.parseDouble(location.getLati()), Double.parseDouble(location.getLongi()));
            }
            Marker markSource = null;
            if (latLngUser != null) {
                markSource = googleMap.addMarker(new MarkerOptions()
                        .position(latLngUser)
                        .title("You are here")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_user)));
            }

            Logger.log("I", "Name: " + name);
            Logger.log("I", "Addr: " + address);

            // The outlet info window opens when it has a title; with neither name nor address it
            // stays closed and the user's marker info window opens instead, if that marker exists.
            if (name != null && address != null) {

                googleMap.addMarker(new MarkerOptions()
                        .position(latLngOutlet)
                        .title(name)
                        .snippet(address)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_outlet))).showInfoWindow();

            } else if (name != null && address == null) {
                googleMap.addMarker(new MarkerOptions()
                        .position(latLngOutlet)
                        .title(name)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_outlet))).showInfoWindow();

            } else if (name == null && address != null) {
                googleMap.addMarker(new MarkerOptions()
                        .position(latLngOutlet)
                        .title(address)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_outlet))).showInfoWindow();

            } else {
                googleMap.addMarker(new MarkerOptions()
                        .position(latLngOutlet)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_outlet)));


                if (markSource != null) {
                    markSource.showInfoWindow();
                }
            }

            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

            boundBuilder.include(latLngOutlet);
            // Without a user location, a point offset by 0.001 latitude and 0.002 longitude from
            // the outlet gives the bounds a second corner so the camera frames a small area.
            boundBuilder.include(latLngUser != null ? latLngUser : new LatLng(latLngOutlet.latitude + .001, latLngOutlet.longitude + .002));
            // Fits both points into a mapWidth by mapHeight area with the padding set in onCreate.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), mapWidth, mapHeight, padding);
            googleMap.animateCamera(cameraUpdate);

        } else {

            // Without outlet coordinates, the user's location, or fixed fallback coordinates when
            // none is known, is marked "You are here" and framed with the same small offset point.
            GpsLocation location = LocationHelper.getLocation(context);
            LatLng latLngOutlet, latLngUser;

            if (location != null) {

                latLngOutlet = new LatLng(Double.parseDouble(location.getLati()), Double.parseDouble(location.getLongi()));
                latLngUser = new LatLng(Double.parseDouble(location.getLati()) + .001, Double.parseDouble(location.getLongi()) + .002);

            } else {
                latLngOutlet = new LatLng(Double.parseDouble("6.918438"), Double.parseDouble("79.863104"));
                latLngUser = new LatLng(Double.parseDouble("6.918438") + .001, Double.parseDouble("79.863104") + .002);
            }

            googleMap.addMarker(new MarkerOptions()
                    .position(latLngOutlet)
                    .title("You are here")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_user))).showInfoWindow();

            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            boundBuilder.include(latLngUser);
            boundBuilder.include(latLngOutlet);

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundBuilder.build(), mapWidth, mapHeight, padding);
            googleMap.animateCamera(cameraUpdate);

        }

    }

    /**
     * Builds a Directions API JSON request for driving routes with alternatives, writing
     * coordinates with Double.toString.
     */
    public String buildDirectionsUrl(double latSource, double lngSource, double latDestin, double lngDestin) {
        String str_origin = "origin=" + Double.toString(latSource) + "," + Double.toString(lngSource);
        String str_dest = "destination=" + Double.toString(latDestin) + "," + Double.toString(lngDestin);
        String sensor = "sensor=false";
        String mode = "mode=driving";
        String alternatives = "alternatives=true";
        String param = str_origin + "&" + str_dest + "&" + sensor + "&" + mode + "&" + alternatives;
        String output = "json";
        String url = "http://maps.googleapis.com/maps/api/directions/" + output + "?" + param;

        return url;
    }

    /**
     * Runs on the thread from processResponseAsync: decodes the first route's overview polyline
     * and, for each pair of neighbouring points, appends both to optionsPolyLine, signals the
     * Handler and sleeps, so the line grows over about routeAnimationDuration.
     */
    public void animateRoute(String strJSON) {

        try {
            JSONObject jsonObject = new JSONObject(strJSON);

            List<LatLng> decodedPolyList = decodePolyline(jsonObject.getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points"));

            // Integer division spreads 2500 ms over the points, e.g. 50 points give 50 ms per
            // step.
            long waitTime = routeAnimationDuration / decodedPolyList.size();

            // Stops one before the end because each step reads points i and i+1; every inner point
            // is therefore appended twice.
            for (int i = 0; i < decodedPolyList.size() - 1; i++) {

                LatLng LatLng1 = decodedPolyList.get(i);
                LatLng LatLng2 = decodedPolyList.get(i + 1);
                LatLng latEndPoint = new LatLng(LatLng1.latitude, LatLng1.longitude);
                LatLng latStartPoint = new LatLng(LatLng2.latitude, LatLng2.longitude);

                // Locking keeps the Handler from drawing the options while the two points are
                // being added.
                synchronized (optionsPolyLine) {
                    optionsPolyLine.add(latEndPoint);
                    optionsPolyLine.add(latStartPoint);
                }

                try {
                    // The Handler draws on the main thread, where map objects are handled; the
                    // sleep spaces out the redraws.
                    handler.sendEmptyMessage(0);
                    Thread.sleep(waitTime);

                } catch (InterruptedException ie) {
                    Logger.log("I", "Thread sleep exception " + ie.toString());
                }
            }
        } catch (JSONException e) {
            Logger.log("I", "Ex1 " + e.toString());
        }

    }

    /**
     * Queues a POST of the directions URL on the app's shared Volley queue; success hands the body
     * to processResponseAsync, and failure only logs the HTTP status when one is known.
     */
    void fetchDirections(ServiceRequest sRequest) {

        Logger.log("I", "URL:" + sRequest.getUrl());
        AppController.getInstance().getRequestQueue().add(new StringRequest(Request.Method.POST, sRequest.getUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String res) {
                Logger.log("I", "res:" + res);
                processResponseAsync(res);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse ntResponse = error.networkResponse;

                if (ntResponse != null) {
                    Logger.log("I", "Error code: " + ntResponse.statusCode);
                } else {
                    Logger.log("I", "Error code: " + "cannot find");
                }

                Logger.log("I", "Resp: " + "Error response " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("name", "Sam");
                headers.put("domain", "http://sam-site.example");
                return headers;
            }
        });
    }

    /**
     * Volley delivers responses on the main thread, so parsing and the sleeps in animateRoute are
     * moved to a new thread to avoid blocking it.
     */
    void processResponseAsync(final String response) {
        Thread directionThread = new Thread(new Runnable() {

            @Override
            public void run() {
                animateRoute(response);
            }
        });

        directionThread.start();
    }

    /*
    * To get the directions from user's location to outlet location
    */
    void requestRoute() {

        // Routes from the current location to the outlet; a missing location or outlet coordinate
        // throws inside the try, so no route is requested and the error is logged.
        try {
            GpsLocation location = LocationHelper.getLocation(context);

            String ltSource = location.getLati();
            String lgSource = location.getLongi();
            Double latSource = Double.valueOf(ltSource);
            Double lgnSource = Double.valueOf(lgSource);

            Double latDestin = Double.valueOf(latitude);
            Double lngDestin = Double.valueOf(longitude);

            String url = buildDirectionsUrl(latSource, lgnSource, latDestin, lngDestin);
            JSONObject jsonAddr = null;
            ServiceRequest requestReverseGeoCode = new ServiceRequest();
            requestReverseGeoCode.setUrl(url);
            requestReverseGeoCode.setBody(jsonAddr);

            fetchDirections(requestReverseGeoCode);

        } catch (Exception ex) {
            Logger.log("I", "Cannot display path on the map :" + ex.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);
        context = this;

        Display display;
        Point sizeScreen;

        WindowManager windowManager = getWindowManager();

        // Display.getSize exists from API 13; older versions use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {

            sizeScreen = new Point();
            display = windowManager.getDefaultDisplay();
            display.getSize(sizeScreen);
            mapWidth = sizeScreen.x;
            mapHeight = sizeScreen.y;

        } else {

            display = windowManager.getDefaultDisplay();
            mapWidth = display.getWidth();
            mapHeight = display.getHeight();// deprecating this method
        }

        Logger.log("I", "Wo:" + String.valueOf(mapWidth) + " Ho:" + String.valueOf(mapHeight));
        // Padding is 15% of the width, e.g. 1080 pixels give 162.
        padding = (int) (.15 * mapWidth);
        Logger.log("I", "padding:" + padding);

        // Created on the main thread, so messages from the route thread are handled there; each
        // message adds a polyline built from all points gathered so far.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                synchronized (optionsPolyLine) {
                    googleMap.addPolyline(optionsPolyLine.width(3).color(Color.BLUE));
                }
            }
        };

        try {
            String strDealOutlet = getIntent().getStringExtra("DealsMapData");
            Gson gson = new Gson();
            Outlet2 mDealsOutlet = gson.fromJson(strDealOutlet, Outlet2.class);

            // Without an outlet the screen closes; a parse failure is caught and only logged.
            if (mDealsOutlet != null) {

                latitude = mDealsOutlet.getOutletLat();
                longitude = mDealsOutlet.getOutletLon();
                address = mDealsOutlet.getOutletAddress();
                name = mDealsOutlet.getOutletName();
                loadMap();

            } else {
                Logger.log("I", "Exit from map activity: ");
                MapsActivity.this.finish();
            }
        } catch (Exception ex) {
            Logger.log("I", "Deal category error: " + ex.toString());
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries getting the map on each resume; loadMap skips the work once googleMap is set.
        loadMap();
    }
}
