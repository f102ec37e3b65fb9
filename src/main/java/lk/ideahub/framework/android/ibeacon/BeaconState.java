/*
 * Mutable holder that pairs a BeaconDevice, which starts as null, with an active flag, which
 * starts as false.
 */
package lk.ideahub.framework.android.ibeacon;

import com.kontakt.sdk.android.device.BeaconDevice;

public class BeaconState {
    private boolean active;

    private BeaconDevice beacon;

    public BeaconDevice getBeacon() {
        return beacon;
    }

    public void setBeacon(BeaconDevice beacon) {
        this.beacon = beacon;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
