package lk.ideahub.dapp.module.geofence;

import com.google.gson.annotations.SerializedName;

import lk.ideahub.dapp.module.bean.Outlet;

/**
 * Geofence record mapped from JSON by the listed key names. Coordinates, radius and distance are
 * kept as strings, so consumers must parse them.
 */
public class Geofence
{
    @SerializedName("id")
    private String id;
    @SerializedName("createdBy")
    private String createdBy;
    @SerializedName("geofenceId")
    private String geofenceId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * A string flag, not a boolean.
     */
    @SerializedName("isActive")
    private String isActive;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("radius")
    private String radius;
    @SerializedName("distance")
    private String distance;
    @SerializedName("createdTime")
    private String createdTime;
    /**
     * Has no setter, so it is filled only by deserialization and stays null when the key is
     * absent.
     */
    @SerializedName("outlet")
    private Outlet outlet;

    /**
     *
     * @return
     * The createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     *
     * @param createdBy
     * The createdBy
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     *
     * @return
     * The geofenceId
     */
    public String getGeofenceId() {
        return geofenceId;
    }

    /**
     *
     * @param geofenceId
     * The geofenceId
     */
    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The description
     */
    public String getDescription() {
        return description;
    }

    /**
     *
     * @param description
     * The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *
     * @return
     * The isActive
     */
    public String getIsActive() {
        return isActive;
    }

    /**
     *
     * @param isActive
     * The isActive
     */
    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    /**
     *
     * @return
     * The latitude
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     *
     * @param latitude
     * The latitude
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     *
     * @return
     * The longitude
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     *
     * @param longitude
     * The longitude
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     *
     * @return
     * The radius
     */
    public String getRadius() {
        return radius;
    }

    /**
     *
     * @param radius
     * The radius
     */
    public void setRadius(String radius) {
        this.radius = radius;
    }

    /**
     *
     * @return
     * The distance
     */
    public String getDistance() {
        return distance;
    }

    /**
     *
     * @param distance
     * The distance
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     *
     * @return
     * The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The outlet
     */
    public Outlet getOutlet() {
        return outlet;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
