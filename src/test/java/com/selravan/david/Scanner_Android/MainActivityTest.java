/*
 * Each test builds MainActivity through create, start and resume under Robolectric, sometimes
 * after seeding the mypref2 preferences first. It then acts as a user would: clicking views and
 * menu items, pressing dialog buttons, or setting the call state on the shadow TelephonyManager.
 * Results are read back from views, dialogs, started intents, the AudioManager and the preferences
 * file. In that file op2 holds the speaker flag (1 on, 0 off) and op3 holds the number with its
 * tel: prefix.
 */
package com.selravan.david.Scanner_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

/** The start, the buttons, the menu and the kept settings, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the file MainActivity reads its settings from, opened in private mode 0. Values
     * committed here before start() are what onCreate finds.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypref2", 0);
    }

    /**
     * setup() runs create, start, resume and visible, so the telephony listeners the activity
     * registers are already live when a test changes the radio.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Call state and subscriber data set through this shadow reach the activity's registered
     * listeners at once. That is how tests drive the screen without a device.
     */
    private static ShadowTelephonyManager radio(MainActivity activity) {
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Gives the resource id the speaker image's drawable was created from, so tests can compare it
     * with R.drawable.sp_on or sp_off.
     */
    private static int imageOf(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.imagen)).getDrawable()).getCreatedFromResId();
    }

    private static Button callButton(MainActivity activity) {
        return (Button) activity.findViewById(R.id.button);
    }

    /**
     * The shadow's click calls onOptionsItemSelected, then the newest dialog is taken. This
     * assumes the item opens a dialog; otherwise an older dialog comes back.
     */
    private static AlertDialog menu(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The shadow keeps what was passed to setMessage, a CharSequence, so it is turned into a
     * String for equality checks.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * AlertDialog delivers the button's listener and the dismissal as messages to the main thread.
     * Idling the looper is what runs them before the caller asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeded before start so onCreate sees them. Flag 1 picks sp_on, and the stored string lands
     * in phone unchanged, prefix included.
     */
    @Test
    public void startShowsLogoAdSpeakerImageAndStoredNumber() {
        // commit() writes synchronously, so the values are in place before start() reads them.
        prefs().edit().putInt("op2", 1).putString("op3", "tel:555").commit();

        MainActivity activity = start();

        ActionBar bar = activity.getSupportActionBar();
        // Only the logo bit is tested; the other display options may be set or not.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
        assertTrue(activity.findViewById(R.id.adview) instanceof AdView);
        assertEquals(R.drawable.sp_on, imageOf(activity));
        assertEquals("tel:555", activity.phone);
    }

    /**
     * A flag of 2 matches neither 0 nor 1, so no image is set from it and the sp_off shown by a
     * fresh screen stays.
     */
    @Test
    public void storedFlagOtherThanZeroOrOneKeepsTheLayoutImage() {
        prefs().edit().putInt("op2", 2).commit();

        assertEquals(R.drawable.sp_off, imageOf(start()));
    }

    /**
     * Worked states: RINGING gives the alerting line and a red COLGAR button (opaque 0xFF990A11).
     * OFFHOOK changes the status line. IDLE gives a green LLAMAR button (0xFF0A5B06).
     */
    @Test
    public void callStateDrivesStatusLineAndCallButton() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView status = (TextView) activity.findViewById(R.id.estado);

        radio(activity).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("Modo ALERTING - Llamada Entrante", status.getText().toString());
        assertEquals("\u2706 COLGAR", callButton(activity).getText().toString());
        // The background must be a ColorDrawable; any other drawable makes this cast throw instead
        // of failing the assertion.
        assertEquals(0xFF990A11, ((ColorDrawable) callButton(activity).getBackground()).getColor());

        radio(activity).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("Modo CONNECTED - Llamada en Curso", status.getText().toString());

        radio(activity).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("Mode IDLE - Espera", status.getText().toString());
        assertEquals("\u2706 LLAMAR", callButton(activity).getText().toString());
        assertEquals(0xFF0A5B06, ((ColorDrawable) callButton(activity).getBackground()).getColor());

        // A destroyed screen, as after the relaunch that follows each call, no longer listens.
        controller.pause().stop().destroy();
        radio(activity).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("\u2706 LLAMAR", callButton(activity).getText().toString());
    }

    /**
     * Values are set after start, so the dialog shows what the radio reports at click time, not at
     * creation.
     */
    @Test
    public void userInfoShowsImsiImeiAndMsisdn() {
        MainActivity activity = start();
        radio(activity).setSubscriberId("716101234567890");
        radio(activity).setDeviceId("356938035643809");
        radio(activity).setLine1Number("+51987654321");

        activity.findViewById(R.id.button2).performClick();

        // The three fields are joined with newlines, and each label keeps the exact spacing shown.
        assertEquals("IMSI         : 716101234567890\nIMEI         : 356938035643809\nMSISDN  : +51987654321",
                message((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
    }

    /**
     * Timeline: at 0 s the click starts ACTION_CALL for tel:999 with the speaker off. At 3 s the
     * audio mode is IN_CALL with the speaker on, but nothing has been relaunched. At 4 s
     * MainActivity is started again with CLEAR_TOP.
     */
    @Test
    public void callButtonWhenIdleDialsStoredNumberWithSpeakerAndComesBack() {
        MainActivity activity = start();
        // The IDLE state is what makes the button dial rather than try to end a call.
        radio(activity).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Saved after the start: the click reads the settings again.
        prefs().edit().putInt("op2", 1).putString("op3", "tel:999").commit();

        callButton(activity).performClick();

        // The click returns at once: the speaker follows 3 s later and the relaunch 1 s after that.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:999"), call.getData());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());
        // idleFor moves the paused main looper's clock forward and runs the delayed posts that
        // have come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // peek does not consume. Null here shows the relaunch is scheduled later than the 3 s
        // mark.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings back the existing MainActivity and removes what is above it, such as
        // the dialer.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * With a call offhook the click takes the end-call path. Under Robolectric that fails and is
     * logged as an error, not thrown.
     */
    @Test
    public void callButtonDuringACallLogsTheFailedEndCallAndKeepsFollowingTheState() {
        MainActivity activity = start();
        radio(activity).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        callButton(activity).performClick();

        boolean logged = false;
        // Other log lines may come first, so every entry is scanned and any single match is
        // enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.type == Log.ERROR && item.msg.equals("FATAL ERROR: could not connect to telephony subsystem");
        }
        assertTrue(logged);
        assertFalse(activity.isFinishing());
        // The listener survives the failure: returning to IDLE still resets the button.
        radio(activity).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("\u2706 LLAMAR", callButton(activity).getText().toString());
    }

    @Test
    public void menuHoldsItsFiveItems() {
        MainActivity activity = start();
        RoboMenu menu = new RoboMenu(activity);

        // Inflating into a RoboMenu directly checks the titles without opening the action bar's
        // overflow.
        activity.onCreateOptionsMenu(menu);

        assertEquals("Número de prueba", menu.findItem(R.id.action_number).getTitle().toString());
        assertEquals("Altavoz en llamada", menu.findItem(R.id.speaker_settings).getTitle().toString());
        assertEquals("Ajustes de red", menu.findItem(R.id.android_settings).getTitle().toString());
        assertEquals("Acerca de", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals("Salir", menu.findItem(R.id.action_exit).getTitle().toString());
    }

    /**
     * The dialog shows the number without tel:, "123" on a fresh start. Confirming adds the prefix
     * back, so "987654" is stored as "tel:987654" in both the field and op3.
     */
    @Test
    public void numberDialogShowsDigitsWithoutTelAndKeepsTheNewNumber() {
        MainActivity activity = start();

        AlertDialog dialog = menu(activity, R.id.action_number);
        // The dialog's custom view is the EditText itself.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("123", input.getText().toString());
        input.setText("987654");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("tel:987654", activity.phone);
        assertEquals("tel:987654", prefs().getString("op3", null));
    }

    /**
     * The message depends on the current flag. When off, the dialog asks whether to turn it on,
     * and positive stores 1 with sp_on. When on, it says so, and negative stores 0 with sp_off.
     */
    @Test
    public void speakerMenuSwitchesKeepsAndShowsTheFlag() {
        MainActivity activity = start();

        AlertDialog dialog = menu(activity, R.id.speaker_settings);
        assertEquals("¿Desea Activar el Altavoz en Modo Llamada?", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The default of 0 is the opposite of the expected value, so a missing key cannot pass.
        assertEquals(1, prefs().getInt("op2", 0));
        assertEquals(R.drawable.sp_on, imageOf(activity));

        dialog = menu(activity, R.id.speaker_settings);
        assertEquals("El Altavoz en modo llamada se encuentra activado ¿Qué desea hacer?", message(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Default 1 for the same reason: only a stored 0 passes.
        assertEquals(0, prefs().getInt("op2", 1));
        assertEquals(R.drawable.sp_off, imageOf(activity));
    }

    @Test
    public void aboutShowsTheAppDescription() {
        AlertDialog dialog = menu(start(), R.id.action_settings);

        // Only the start of the long description is checked.
        assertTrue(message(dialog).startsWith("Mobile TrackAIR es un aplicativo de Ingeniería"));
    }

    @Test
    public void androidSettingsOpensTheDeviceSettingsAfterConfirmation() {
        MainActivity activity = start();

        AlertDialog dialog = menu(activity, R.id.android_settings);
        // Nothing starts before the user confirms.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void exitFinishesTheActivity() {
        MainActivity activity = start();

        // No dialog is involved: the item finishes the activity directly.
        shadowOf(activity).clickMenuItem(R.id.action_exit);

        assertTrue(activity.isFinishing());
    }

    /**
     * Worked: the number becomes tel:4242, then the speaker is switched on. Until the pause, the
     * file briefly lacks the number.
     */
    @Test
    public void settingsAreKeptAcrossPauseAndANewStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AlertDialog dialog = menu(activity, R.id.action_number);
        ((EditText) shadowOf(dialog).getView()).setText("4242");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Saving the speaker flag clears the stored number; the pause writes both back.
        click(menu(activity, R.id.speaker_settings), DialogInterface.BUTTON_POSITIVE);

        // The checks follow the pause, which writes phone and the flag back to the file.
        controller.pause();
        assertEquals("tel:4242", prefs().getString("op3", null));
        assertEquals(1, prefs().getInt("op2", 0));
        controller.stop().destroy();

        // A new instance has only the file to go on, so matching values prove the settings
        // persisted.
        MainActivity again = start();
        assertEquals("tel:4242", again.phone);
        assertEquals(R.drawable.sp_on, imageOf(again));
    }
}
