/*
 * Drives MainActivity's signal screen by giving the shadow TelephonyManager a network type, a cell
 * list and a neighbour list (through NeighbouringCellsShadow), and then a SignalStrength.
 * Delivering that strength to the registered listener makes the activity rewrite its text views,
 * and the tests read back their text and colour. Type, cells and neighbours must be set before
 * signal(), since the screen reads them when the strength arrives. The title tests instead fire a
 * cell location change. The neighbour list is a static field, so it is cleared before every test.
 */
package com.selravan.david.Scanner_Android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The measurement screen and the title, driven through the registered listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NeighbouringCellsShadow.class)
public class MeasurementTest {

    /**
     * Colours asserted on the readings: -73 dBm GSM power comes out amber, and -65 dBm RSCP comes
     * out green.
     */
    private static final int GREEN = 0xFF004C00;
    private static final int AMBER = 0xFFB27300;

    private MainActivity activity;
    private ShadowTelephonyManager radio;

    @Before
    public void start() {
        // The static list outlives each test, so it is reset before the new activity is built.
        NeighbouringCellsShadow.neighbours = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        radio = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * MCC 716, MNC 10, LAC 1234 and CID 4321 are echoed by the header lines. The cell's own rssi
     * of -80 is never shown; power comes from signal().
     */
    private void gsmCell() {
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_GSM);
        radio.setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                        .setMcc("716").setMnc("10").setLac(1234).setCid(4321).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-80).build())
                .build()));
    }

    /** rssi is in dBm; the radio reports it to the screen as ASU, which the screen turns back. */
    private void signal(CellSignalStrength strength) {
        // Worked: rssi -73 dBm gives ASU (−73+113)/2 = 20, and the screen shows −113+2·20 = −73.
        radio.setSignalStrength(SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(strength)).build());
    }

    @Test
    public void gsmScreenShowsIdentityPowerRxLevAndBer() {
        gsmCell();
        // The neighbour's 10 is in ASU: −113+2·10 = −93, the value shown next to CID 555.
        NeighbouringCellsShadow.neighbours = Collections.singletonList(new NeighboringCellInfo(10, 555));

        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).setBer(3).build());

        assertEquals("CC - NCC:  716 - 10", text(R.id.texto2).getText().toString());
        assertEquals("LAC + CID:  1234 + 4321", text(R.id.cid).getText().toString());
        assertEquals("CID:  4321", text(R.id.texto3).getText().toString());
        assertEquals("RxPower (dBm): -73", text(R.id.potencia).getText().toString());
        assertEquals(AMBER, text(R.id.potencia).getCurrentTextColor());
        // RxLev adds 110 to the dBm value: −73+110 = 37.
        assertEquals("RexLev: 37", text(R.id.piso).getText().toString());
        assertEquals("BER: 3", text(R.id.EcIo).getText().toString());
        assertEquals("Vecinos:", text(R.id.textView6).getText().toString());
        assertEquals("C1: 555 ; -93\n", text(R.id.vecinos).getText().toString());
    }

    @Test
    public void unknownGsmSignalStays99() {
        gsmCell();

        // An unset GSM rssi reports ASU 99. It is shown raw as 99, and RxLev adds 110 to get 209.
        signal(CellSignalStrengthGsmBuilder.newBuilder().build());

        assertEquals("RxPower (dBm): 99", text(R.id.potencia).getText().toString());
        assertEquals("RexLev: 209", text(R.id.piso).getText().toString());
    }

    @Test
    public void neighboursFillTwoColumnsOfFourAndStopAtTheEighth() {
        gsmCell();
        List<NeighboringCellInfo> cells = new ArrayList<>();
        // Ten neighbours at ASU 20 (−73 dBm) each. The first four fill the left column, the next
        // four the right, and CIDs 9 and 10 are dropped.
        for (int cid = 1; cid <= 10; cid++) {
            cells.add(new NeighboringCellInfo(20, cid));
        }
        NeighbouringCellsShadow.neighbours = cells;

        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());

        assertEquals("C1: 1 ; -73\nC2: 2 ; -73\nC3: 3 ; -73\nC4: 4 ; -73\n",
                text(R.id.vecinos).getText().toString());
        assertEquals("C5: 5 ; -73\nC6: 6 ; -73\nC7: 7 ; -73\nC8: 8 ; -73\n",
                text(R.id.vecinos2).getText().toString());
    }

    @Test
    public void umtsScreenShowsPscRscpEcIoAndNeighbours() {
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        radio.setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoWcdmaBuilder.newBuilder()
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder()
                        .setMcc("716").setMnc("17").setLac(200).setCid(0x12ABCD).setPsc(300).build())
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-85).build())
                .build()));
        // For UMTS the first value is RSCP in dBm and the string is the PSC in hex: 12d is 301 and
        // 12e is 302.
        NeighbouringCellsShadow.neighbours = List.of(
                new NeighboringCellInfo(-80, "12d", TelephonyManager.NETWORK_TYPE_UMTS),
                new NeighboringCellInfo(-90, "12e", TelephonyManager.NETWORK_TYPE_UMTS));

        // The header power reads this strength's −65. The CPICH line instead shows the cell list's
        // −85 next to the PSC.
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-65).build());

        // The cell id keeps its low 16 bits: 0x12ABCD shows as 0xABCD.
        assertEquals("LAC + CID:  200 + 43981", text(R.id.cid).getText().toString());
        assertEquals("PSC:  300", text(R.id.texto3).getText().toString());
        assertEquals("RSCP (dBm): -65", text(R.id.potencia).getText().toString());
        assertEquals(GREEN, text(R.id.potencia).getCurrentTextColor());
        assertEquals("CPICH RSCP 300 (dBm): -85", text(R.id.piso).getText().toString());
        // Ec/Io in linear power: -85 dBm against -80 and -90 dBm is 10 log10(10^-0.5 / 1.1).
        assertEquals("EcIo (dB): -5  EcIo Calc: -5.41393", text(R.id.EcIo).getText().toString());
        assertEquals(GREEN, text(R.id.EcIo).getCurrentTextColor());
        assertEquals("P1: 301 ; -80\nP2: 302 ; -90\n", text(R.id.vecinos).getText().toString());

        // With no neighbours the serving cell is all the power.
        NeighbouringCellsShadow.neighbours = null;
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-65).build());
        assertEquals("EcIo (dB): 0  EcIo Calc: 0.0", text(R.id.EcIo).getText().toString());
    }

    @Test
    public void lteScreenShowsPilotAndFallsBackWhenTheSignalTextDoesNotParse() {
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        CellInfoLte lte = CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("716").setMnc("06").setTac(77).setCi(9000).setPci(42).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRsrp(-95).setRsrq(-11).build())
                .build();
        radio.setAllCellInfo(Collections.<CellInfo>singletonList(lte));

        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());

        // MNC "06" is read as a number, so it shows as 6.
        assertEquals("CC - NCC:  716 - 6", text(R.id.texto2).getText().toString());
        assertEquals("LAC + CID:  77 + 9000", text(R.id.cid).getText().toString());
        assertEquals("Pilot:  42", text(R.id.texto3).getText().toString());
        // SDK 35 prints CellSignalStrengthLte as "CellSignalStrengthLte: rssi=...", which the
        // parser does not read, so RSRP, RSRQ and ss stay 0.
        assertEquals("RSRP (dBm): 0", text(R.id.potencia).getText().toString());
        assertEquals("RSRQ (dB): 0", text(R.id.piso).getText().toString());
        assertEquals(GREEN, text(R.id.piso).getCurrentTextColor());
        // With ss left at 0, Rx Signal is −113+2·0 = −113.
        assertEquals("Rx Signal (dBm): -113\nRSSI Ref.(dBm): 0", text(R.id.EcIo).getText().toString());
        assertEquals("Debug Code:", text(R.id.textView6).getText().toString());
        // Under the Debug Code label, the LTE screen prints the strength's raw text in place of
        // neighbours.
        assertEquals(lte.getCellSignalStrength().toString(), text(R.id.vecinos).getText().toString());
    }

    @Test
    public void noCellListShows123() {
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_GSM);
        // A null cell list makes every identity field show the 123 placeholder.
        radio.setAllCellInfo(null);

        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build());

        assertEquals("CC - NCC:  123 - 123", text(R.id.texto2).getText().toString());
        assertEquals("LAC + CID:  123 + 123", text(R.id.cid).getText().toString());
    }

    @Test
    public void titleShowsOperatorAndTechnologyOnCellChange() {
        radio.setNetworkOperatorName("claro");
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP);

        // A cell location change, not a signal update, rewrites the title.
        radio.setCellLocation(new GsmCellLocation());

        // The operator name gets a capital first letter, and HSPAP is named HSPA+.
        assertEquals("Claro HSPA+", text(R.id.titulo).getText().toString());
    }

    @Test
    public void emptyOperatorNameLeavesOnlyTheTechnology() {
        radio.setNetworkOperatorName("");
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        radio.setCellLocation(new GsmCellLocation());

        // Name and technology are joined by a space, so an empty name leaves a leading space.
        assertEquals(" LTE", text(R.id.titulo).getText().toString());
    }
}
