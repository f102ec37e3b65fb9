package lk.ideahub.framework.android.ibeacon;

/**
 * Carries the data for one system notification. PROMINENT uses image, uuid and caption; NORMAL
 * uses notificationIds and caption.
 */
public class NotificationPayload {
	
	private String[] notificationIds;
	private String activityType;
	
	private String image;
	private String uuid;
	private String caption;
	
	/**
	 * @param activityType the activityType to set
	 */
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	
	/**
	 * @param notificationIds the notificationIds to set
	 */
	public void setNotificationIds(String[] notificationIds) {
		// The array is stored as given, so later changes to it show through the getter.
		this.notificationIds = notificationIds;
	}	
	
	/**
	 * @return the notificationIds
	 */
	public String[] getNotificationIds() {
		return notificationIds;
	}
	
	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		return activityType;
	}
	
	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}
	
	/**
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}
	
	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

}
