/*
 * Replaces TelephonyManager's getNeighboringCellInfo in tests that list this shadow in @Config. It
 * returns whatever list a test stored in the static field, null included.
 */
package com.selravan.david.Scanner_Android;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

/** Stands in for the radio's neighbour list, which ShadowTelephonyManager cannot set. */
@Implements(TelephonyManager.class)
public class NeighbouringCellsShadow extends ShadowTelephonyManager {

    static List<NeighboringCellInfo> neighbours;

    @Implementation
    protected List<NeighboringCellInfo> getNeighboringCellInfo() {
        return neighbours;
    }
}
