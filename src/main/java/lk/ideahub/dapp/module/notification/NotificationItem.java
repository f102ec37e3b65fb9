/*
 * Holds one history row for the list. Its notification type decides which one of deal, geofence or
 * beacon is set, because NotificationHistoryActivity fills only the matching field and reads it
 * back by that same type on a tap. Status is true only for a stored state of T. notificationId is
 * the database row id as a string, used both to mark the row read and to delete it.
 */
package lk.ideahub.dapp.module.notification;

import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.GeofenceNotificationItem;
import lk.ideahub.dapp.module.bean.BeaconNotification;

public class NotificationItem {
  private String notificationType;
  private Deal deal;
  private GeofenceNotificationItem geofence;
  private BeaconNotification beacon;
  private boolean status;
  private String msisdn;
  private String notificationId;
  private String type;

  public void setMsisdn( String msisdn ) {
    this.msisdn = msisdn;
  }

  public void setDeal( Deal deal ) {
    this.deal = deal;
  }

  public void setGeofence( GeofenceNotificationItem geofence ) {
    this.geofence = geofence;
  }

  public void setBeacon( BeaconNotification beacon ) {
    this.beacon = beacon;
  }

  public void setStatus( boolean status ) {
    this.status = status;
  }

  public String getMsisdn() {
    return msisdn;
  }

  public void setNotificationId( String id ) {
    this.notificationId = id;
  }

  public String getNotificationId() {
    return notificationId;
  }

  public void setType( String type ) {
    this.type = type;
  }

  public boolean isStatus() {
    return status;
  }

  public void setNotificationType( String notificationType ) {
    this.notificationType = notificationType;
  }

  public Deal getDeal() {
    return deal;
  }

  public GeofenceNotificationItem getGeofence() {
    return geofence;
  }

  public BeaconNotification getBeacon() {
    return beacon;
  }

  public String getNotificationType() {
    return notificationType;
  }
}
