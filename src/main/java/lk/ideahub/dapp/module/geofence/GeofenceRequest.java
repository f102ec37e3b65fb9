/*
 * Gson-serialized description of one geofence to request (id, centre coordinates, radius and
 * name), filled only through setters.
 */
package lk.ideahub.dapp.module.geofence;

import com.google.gson.annotations.SerializedName;

public class GeofenceRequest
{
    @SerializedName("gfRequestId")
    private String gfRequestId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * The radius is written under the JSON key radious, so whatever reads this JSON must use that
     * spelling.
     */
    @SerializedName("radious")
    private int radius;
    @SerializedName("name")
    private String name;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setGfRequestId(String gfRequestId) {
        this.gfRequestId = gfRequestId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

}
