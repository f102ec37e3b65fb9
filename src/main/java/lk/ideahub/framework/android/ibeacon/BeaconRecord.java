/*
 * Mutable holder that pairs a BeaconNotification with a text label; both start as null and are set
 * and read only through these accessors.
 */
package lk.ideahub.framework.android.ibeacon;

import lk.ideahub.dapp.module.bean.BeaconNotification;

public class BeaconRecord {
    private BeaconNotification beaconData;

    private String label;

    public BeaconNotification getBeaconData() {
        return beaconData;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBeaconData(BeaconNotification beaconData) {
        this.beaconData = beaconData;
    }

    public String getLabel() {
        return label;
    }
}
