/*
 * Single screen of a mobile network scanner: it shows serving-cell and neighbour radio readings,
 * the call state, and the operator and network type, and it places or ends a test call. onCreate
 * loads the speaker flag and the test number from shared preferences, wires the two buttons and
 * the ad banner, and then registers three inner PhoneStateListener classes. Each of their
 * callbacks rewrites its own TextViews every time the telephony service reports a signal,
 * call-state or cell-location change. The fields speaker and phone are shared by the menu dialogs,
 * the call button's delayed tasks and the lifecycle saves, which write both back to the same
 * preference store on pause and destroy.
 */
package com.selravan.david.Scanner_Android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends ActionBarActivity {

    private AdView adView;
    private Button btn;
    private Button btn2;
    /**
     * One listener per telephony event type; they are kept as fields because a registration is
     * tied to the listener object, and onDestroy needs the same objects to unregister them.
     */
    private PhoneStateListener signalListener, callListener, cellListener;
    public int Server;
    /**
     * Holds the test number together with its "tel:" scheme prefix, ready for Uri.parse. The
     * number dialog strips these four characters for editing and adds them back on save.
     */
    public String phone;
    /**
     * 1 means switch to speakerphone a few seconds after dialing, and 0 means leave audio alone.
     * The icon code and the menu question test only these two values.
     */
    public int speaker;
    /**
     * Opened here and reopened in onPause and onDestroy under the same name "mypref2", so every
     * reader and writer in this class shares one store.
     */
    SharedPreferences settings;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar c = Calendar.getInstance();
        String fecha = c.toString();
        Log.v("fecha:","la fecha es "+ fecha);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.activity_main);
        // The stored keys are op2 (speaker flag, 0 or 1) and op3 (the number as a "tel:" URI).
        settings =  getSharedPreferences("mypref2", Context.MODE_PRIVATE);
        speaker = settings.getInt("op2", 0);  // altavoz: 1 activado, 0 desactivado
        phone = settings.getString("op3","tel:123");  // número para la prueba de llamada

        // Creamos un nuevo adView
        adView = new AdView(this);

        // Asignamos el ID del bloque de anuncios:
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // establecemos un tamaño de anuncio estándar:
        adView.setAdSize(AdSize.BANNER);

        // Construir la solicitud de anuncio.
        AdRequest request = new AdRequest.Builder().build();


        Log.v("device", AdRequest.DEVICE_ID_EMULATOR); // test emulator

        // Iniciar la carga del bloque de anuncios:
        adView = (AdView) this.findViewById(R.id.adview);
        adView.loadAd(request);


        // Values other than 0 or 1 match neither branch, and the layout's default image is left in
        // place.
        if (speaker == 1) {
            ImageView img = (ImageView) this.findViewById(R.id.imagen);
            img.setImageResource(R.drawable.sp_on);
        }

        if (speaker == 0) {
            ImageView img = (ImageView) this.findViewById(R.id.imagen);
            img.setImageResource(R.drawable.sp_off);
        }


        // Declared final so the USER INFO click handler can still read it after onCreate returns.
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);



        btn2 = (Button) findViewById(R.id.button2);
        btn2.setText("USER INFO");
        // Needed because inside the anonymous listener "this" is the listener, and the dialog
        // builder needs the activity as its context.
        final MainActivity activity = this;
        btn2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // String concatenation turns a null result from any of these getters into the text
                // "null" instead of throwing.
                String IMSI= "IMSI         : " + tm.getSubscriberId();
                String IMEINumber= "IMEI         : " + tm.getDeviceId();
                String MSISDN =  "MSISDN  : " + tm.getLine1Number();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(IMSI + "\n" + IMEINumber +"\n" + MSISDN)
                        .setTitle("Mobile TrackAIR")
                        .setCancelable(false)
                        .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();



            }
        });



        // CallStateListener sets this button's label and background, so the label always matches
        // the action this handler takes for the current call state.
        btn = (Button) findViewById(R.id.button);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {


                final TelephonyManager tb =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


                // Idle means no call is ringing or in progress, so the tap dials. Any other state,
                // ringing or off-hook, takes the hang-up branch below.
                if(tb.getCallState()==TelephonyManager.CALL_STATE_IDLE)

                {



                    Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
                    // Both values are re-read from preferences at tap time, so the call uses the
                    // last committed number and speaker choice.
                    speaker = settings.getInt("op2", 0); // este es el parametro que me dice si el altoparlante está encendido o apagado.
                    phone = settings.getString("op3","tel:123");
                    // phone must be a "tel:" URI, as stored by the number dialog. ACTION_CALL
                    // starts dialing at once instead of only showing the number in a dialer.
                    phoneCallIntent.setData(Uri.parse(phone));
                    startActivity(phoneCallIntent);

                    final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The speaker switch runs 3 s after the call intent is sent. It is posted, so
                    // the click handler returns and the screen can pause for the dialer.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // The speaker field is read when this task runs, three seconds after
                            // the tap, so a change made in that window is the one that counts.
                            if (speaker == 1) {
                                audio.setMode(AudioManager.MODE_IN_CALL);
                                // Turn on the speaker
                                audio.setSpeakerphoneOn(true);}
                        }
                    }, 3000);



                    // Runs one second after the speaker task. It relaunches this app's launch
                    // intent with FLAG_ACTIVITY_CLEAR_TOP, which brings the scanner screen back in
                    // front of the in-call screen so the readings stay visible during the call.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent mStartActivity = getBaseContext().getPackageManager().
                                    getLaunchIntentForPackage(getBaseContext().getPackageName());
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mStartActivity);
                        }
                    }, 4000);




                }



                else if(tb.getCallState() != TelephonyManager.CALL_STATE_IDLE)

                {

                    // This branch runs when a call is ringing or off-hook, which is when the
                    // button reads COLGAR.
                    try {
                        // Java reflection to gain access to TelephonyManager's
                        // ITelephony getter
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // getITelephony is a non-public method of the concrete TelephonyManager
                        // class. It is therefore found by reflection on the runtime class and made
                        // accessible before it is invoked.
                        Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
                        Method method = clazz.getDeclaredMethod("getITelephony");
                        Log.v("metodo2same", "metodo2same");
                        method.setAccessible(true);
                        ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
                        // Hangs up the current call through the internal telephony interface.
                        telephonyService.endCall();
                    } catch (Exception | NoSuchMethodError e) {
                        Log.e("hola hay un error!!!", "FATAL ERROR: could not connect to telephony subsystem");
                        Log.e("hola y esta es la excep:", "Exception object: " + e);
                    }
                }

            }
        });


        // Each listener is registered for one event flag and receives only that event. The
        // assignments inside the calls store the instances that onDestroy later passes back with
        // LISTEN_NONE.
        tm.listen(signalListener = new SignalStrengthListener(),
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        tm.listen(callListener = new CallStateListener(),
                PhoneStateListener.LISTEN_CALL_STATE);
        tm.listen(cellListener = new CellStateListener(),
                PhoneStateListener.LISTEN_CELL_LOCATION);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean opcionDevuelta = true;
        // The first if below stands apart from the else-if chain that follows it. The number item
        // therefore also reaches the final else, and its return value comes from the superclass.
        int id = item.getItemId();


// esto es para modificar el numero telefonico a llamar y guardarlo en la memoria interna
        if (id == R.id.action_number) {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Mobile TrackAIR");
            alert.setMessage("Ingrese el Número Telefónico para la Prueba de Llamada.\nEste número se Guardará en la Memoria interna para el futuro.");

// Set an EditText view to get user input
            final EditText input = new EditText(this);
            // The phone input type brings up a numeric keypad for the number.
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            // Drops the four-character "tel:" prefix so only the number itself is edited; for
            // example, "tel:123" shows "123". This relies on phone always holding at least those
            // four prefix characters.
            String inicial = phone.substring(4);
            input.setText(inicial);
            alert.setView(input);

            alert.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The field changes at once, so the next call tap and the next pause save both
                    // use the new number.
                    phone = "tel:"+input.getText(); // este número telefonico se escoge al presionar el número en el menu, pero se guarda en la memoria interna para poder llamar la proxima vez.
                    SharedPreferences.Editor editor = settings.edit();
                    // clear() empties the whole store first, so after this commit it holds only
                    // op3. onPause later writes both keys again from the fields.
                    editor.clear();
                    editor.putString("op3", phone);
                    // commit writes synchronously, so the number is stored before the dialog
                    // closes.
                    editor.commit();
                }
            });

            alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();


        }
// 	termina esto para modificar el número telefónico

// esto es para la acción about us
        if (id == R.id.action_settings) {

            // Informational dialog only; nothing is read or stored by it.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Mobile TrackAIR es un aplicativo de Ingeniería para revisión de parámetros de Interfaz Aire de redes móviles, con fines educativos.\n\n" +
                    "Problemas detectados con algunos Equipos de la marca Samsung: \n" +
                    "- Lista de Vecinos retorna vacia o nula.\n" +
                    "- Potencia de Señal retorna como 99 (No disponible).\n\n"+
                    "App desarrollado por\n" +
                    "Juan C. Rivas Montero\n" +
                    "jrivas@correo.example\n" +
                    "Lima, Perú. 2015")
                    .setTitle("Mobile TrackAIR")
                    .setCancelable(false)
                    .setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder1.create();

            alert.show();
        }
// termina about us


// arranca la función para ingresar a la configuración de android.
        else if (id == R.id.android_settings) {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            // The general system settings screen opens only after the user confirms with Aceptar.
            // Cancelar just closes the dialog.
            builder1.setMessage("Ingresará a las opciones de red del dispositivo. \nIngrese a Redes Moviles -> Modo de Red para forzar la red a rastrear en el aplicativo y luego regrese.")
                    .setTitle("Mobile TrackAIR")
                    .setCancelable(false)
                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Settings.ACTION_SETTINGS));// esta instrucción me hace ir a los ajustes
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder1.create();

            alert.show();

        }
// termina la función para ingresar a la configuración de android.

// arranca la función para encender o apagar el altavoz
        else if (id == R.id.speaker_settings) {



            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            // question stays empty for any flag value other than 0 or 1.
            String question  = "";
            if (speaker == 0) {question  = "¿Desea Activar el Altavoz en Modo Llamada?";}
            if (speaker == 1) {question  = "El Altavoz en modo llamada se encuentra activado ¿Qué desea hacer?";}

            // Both buttons are offered whatever the current flag is, so either state can be set
            // from this one dialog.
            builder1.setMessage(question) // esto está dentro del alert builder
                    .setTitle("Mobile TrackAIR")
                    .setCancelable(false)
                    .setPositiveButton("Activar Altavoz", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Also kept in the field, so onPause saves the same value and the next
                            // call tap reads it.
                            speaker=1; // cambio el int para indicar que debe estar encendido el altavoz.
                            SharedPreferences.Editor editor = settings.edit();
                            // As with the number dialog, clear() leaves only op2 in the store
                            // until onPause writes both keys.
                            editor.clear();
                            editor.putInt("op2", speaker); // esta es la opcion de los parlantes del celular.
                            editor.commit();
                            dialog.cancel();
                            // The icon follows the flag at once, the same way onCreate shows it on
                            // the next start.
                            ImageView img = (ImageView) findViewById(R.id.imagen);
                            img.setImageResource(R.drawable.sp_on);
                        }
                    })
                    .setNegativeButton("Desactivar Altavoz", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            speaker=0; // cambio el int para indicar que debe estar apagado el altavoz.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.clear();
                            editor.putInt("op2", speaker); // esta es la opcion de los parlantes del celular.
                            editor.commit();
                            dialog.cancel();
                            ImageView img = (ImageView) findViewById(R.id.imagen);
                            img.setImageResource(R.drawable.sp_off);  // establecer el icono correspondiente.
                        }
                    });

            AlertDialog alert = builder1.create();

            alert.show();
        }


        else

        {
            // esto es para salir de la app
            if (id == R.id.action_exit) {

                // finish() ends the activity. The lifecycle then runs onPause and onDestroy, which
                // save the settings and unregister the listeners.
                finish();

            }
            // Items not handled above, including exit, go to the superclass, and its result is
            // returned.
            opcionDevuelta = super.onOptionsItemSelected(item);
        }
        return opcionDevuelta;
    }



    @Override
    protected void onPause() {

        super.onPause();

        // Pauses the banner while this screen is not in front.
        adView.pause();



        // This runs on every pause, including when the call intent brings the dialer to the front,
        // so the settings are on disk before the call screen takes over.
        settings =  getSharedPreferences("mypref2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clearing and then putting both keys leaves the store holding exactly op2 and op3 with
        // the current field values.
        editor.clear();
        editor.putInt("op2", speaker); // acá se terminan de guardar los datos
        editor.putString("op3", phone); // acá se terminan de guardar los datos
        editor.commit();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Destruir el adView.
        adView.destroy();

        // Stops the listeners, which would otherwise keep updating this destroyed screen.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        tm.listen(callListener, PhoneStateListener.LISTEN_NONE);
        tm.listen(cellListener, PhoneStateListener.LISTEN_NONE);


        // Same save as in onPause, done again on destroy.
        settings =  getSharedPreferences("mypref2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.putInt("op2", speaker); // acá se terminan de guardar los datos
        editor.putString("op3", phone); // acá se terminan de guardar los datos
        editor.commit();
    }




    /**
     * Runs on every signal-strength change and rebuilds most of the screen. It reads the serving
     * cell's level from getAllCellInfo, the cell identity from a second pass, and the neighbour
     * list, then derives power and Ec/Io figures. Finally it writes them into views whose labels
     * depend on the network type.
     */
    public class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);


            int ber = signalStrength.getGsmBitErrorRate();
            // 99 means unavailable, as marked below. Other values map linearly to dBm; for
            // example, 20 becomes 2*20-113 = -73.
            int valor = signalStrength.getGsmSignalStrength();
            int power = valor;   // 99 = no disponible
            if (valor != 99 ) {
                power = 2 * valor - 113;
            }
            // lev ends as the dBm of the last matching cell, since the first loop has no break. It
            // stays 0 if no cell matches.
            int lev = 0;
            TelephonyManager tg = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // This list can be null or empty on some devices; both cases are handled further down.
            List<NeighboringCellInfo> NeighboringList = tg.getNeighboringCellInfo();
            int tipo2 = tg.getNetworkType();
            int psc = 0;
            int ss = 0;
            int rsrp = 0;
            int rsrq = 0;

            String prueba = "";
            try
            {
                // getAllCellInfo may return null, which makes this loop throw and sends control to
                // the catch.
                for (final CellInfo info : tg.getAllCellInfo()) {
                    // Only cells of the matching technology are read.
                    if (info instanceof CellInfoGsm && (tipo2==TelephonyManager.NETWORK_TYPE_GPRS || tipo2==TelephonyManager.NETWORK_TYPE_EDGE || tipo2==TelephonyManager.NETWORK_TYPE_GSM)) {
                        final CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
                        final CellIdentityGsm btsx = ((CellInfoGsm) info).getCellIdentity();
                        lev  = gsm.getDbm();
                        // In GSM, psc takes the cell ID; in WCDMA, the primary scrambling code; in
                        // LTE, the physical cell ID. It labels the pilot line later.
                        psc= btsx.getCid();
                        // prueba holds the identity text in GSM and the signal text in LTE. Only
                        // the LTE text reaches the screen, in the neighbour view.
                        prueba= btsx.toString();
                        Log.v("CellInfo", "instance of GSM, psc: " + psc);


                    } else if (info instanceof CellInfoWcdma && (tipo2==TelephonyManager.NETWORK_TYPE_UMTS || tipo2==TelephonyManager.NETWORK_TYPE_HSDPA || tipo2==TelephonyManager.NETWORK_TYPE_HSUPA ||tipo2==TelephonyManager.NETWORK_TYPE_HSPA || tipo2==TelephonyManager.NETWORK_TYPE_HSPAP)) {
                        final CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                        final CellIdentityWcdma nodebx = ((CellInfoWcdma) info).getCellIdentity();
                        lev  = wcdma.getDbm();
                        psc= nodebx.getPsc();
                        Log.v("CellInfo", "instance of Wcdma, psc: " + psc);


                    }
                    else if (info instanceof CellInfoLte && tipo2==TelephonyManager.NETWORK_TYPE_LTE) {
                        final CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
                        final CellIdentityLte enodebx = ((CellInfoLte) info).getCellIdentity();
                        lev  = lte.getDbm();
                        psc= enodebx.getPci();
                        prueba = lte.toString();

                        Log.v("CellInfo", "instance of LTE, psc: " + psc);

                        // se extraen los valores del texto de CellSignalStrengthLte
                        String prueba2 [] = prueba.split(" ");
                        String ss1 = prueba2[1];
                        ss=  Integer.parseInt(ss1.substring(3));
                        String rsrp1 = prueba2[2];
                        // The parsed value is scaled by 0.1, rounded and forced negative; for
                        // example, 950 gives 95 and then -95. The outer Math.round receives a
                        // long, widens it to float and returns an int.
                        rsrp= Math.round(Math.round(Double.parseDouble(rsrp1.substring(5))*0.1));
                        if (rsrp > 0) {rsrp= -1*rsrp;}
                        String rsrq1 = prueba2[3];
                        rsrq= Math.round(Math.round(Double.parseDouble(rsrq1.substring(5))*0.1));
                        if (rsrq > 0) {rsrq= -1*rsrq;}
                        String rssnr1 = prueba2[4];
                        Integer.parseInt(rssnr1.substring(6));
                        String cqi1   = prueba2[5];
                        Integer.parseInt(cqi1.substring(4));
                        String ta1   = prueba2[6];
                        Integer.parseInt(ta1.substring(3));




                    }

                }


            } catch (Exception excep) {
                // Any lookup or parse failure replaces the cell level with the GSM-derived power,
                // for example -73, or 99 when that is unavailable.
                lev  = power;
            }



            TelephonyManager ta = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int mylac=0;
            int cid=0;
            int mcc=0; // mobile CountryCode
            int mnc=0; // mobile NetworkCode

            int tipo = ta.getNetworkType();
            Log.v("TIPO DE RED: ", "EL TIPO ES " + tipo);

            try
            {
                // Unlike the first loop, this one stops at the first matching cell. The identity
                // therefore comes from the first match, while lev came from the last.
                for (final CellInfo info2 : ta.getAllCellInfo()) {
                    if (info2 instanceof CellInfoGsm && (tipo==TelephonyManager.NETWORK_TYPE_GPRS || tipo==TelephonyManager.NETWORK_TYPE_EDGE || tipo==TelephonyManager.NETWORK_TYPE_GSM)) {
                        final CellIdentityGsm bts = ((CellInfoGsm) info2).getCellIdentity();
                        mylac=  bts.getLac();
                        cid= bts.getCid();
                        mcc= bts.getMcc();
                        mnc= bts.getMnc();
                        Log.v("CellIdentity", "instance of GSM, psc: " + mylac);


                        break;

                    } else if (info2 instanceof CellInfoWcdma && (tipo==TelephonyManager.NETWORK_TYPE_UMTS || tipo==TelephonyManager.NETWORK_TYPE_HSDPA || tipo==TelephonyManager.NETWORK_TYPE_HSUPA ||tipo==TelephonyManager.NETWORK_TYPE_HSPA || tipo==TelephonyManager.NETWORK_TYPE_HSPAP)) {
                        final CellIdentityWcdma nodeb = ((CellInfoWcdma) info2).getCellIdentity();
                        mylac=  nodeb.getLac();
                        cid= nodeb.getCid();
                        mcc= nodeb.getMcc();
                        mnc= nodeb.getMnc();
                        Log.v("CellIdentity", "instance of Wcdma, psc: " + mylac);
                        break;


                    }
                    else if (info2 instanceof CellInfoLte && tipo==TelephonyManager.NETWORK_TYPE_LTE) {
                        final CellIdentityLte enodeb = ((CellInfoLte) info2).getCellIdentity();
                        // LTE supplies a tracking area code and a cell identity in place of LAC
                        // and CID, and the same views show them.
                        mylac=  enodeb.getTac();
                        cid= enodeb.getCi();
                        mcc= enodeb.getMcc();
                        mnc= enodeb.getMnc();

                        Log.v("CellIdentity", "instance of LTE, psc: " + mylac);
                        break;




                    }



                }


            } catch (Exception excep) {
                // On failure, all four fields show 123.
                mylac = 123;
                cid = 123;
                mcc = 123;
                mnc = 123;
            }


            // Keeps only the low 16 bits of the cell ID; for example, 70000 is shown as
            // 70000-65536 = 4464. If no cell matched, it stays 0.
            int mycid = cid & 0xFFFF;

            TextView tk = (TextView) findViewById(R.id.texto2);
            tk.setText("CC - NCC:  " + mcc + " - " + mnc);

            TextView tf = (TextView) findViewById(R.id.cid);
            tf.setText("LAC + CID:  " + mylac + " + " + mycid);



            double totalpower = 0;
            int EcIo = 0;
            int signalDbm = 0;
            String Vecinos1 = "";
            String Vecinos2 = "";
            int Rssi = 0;
            int z = 1;




            // Each neighbour's getRssi value is turned into 10^(x/10)/1000 and summed into
            // totalpower, whatever the network type. The first four neighbours go to Vecinos1 and
            // the next four to Vecinos2. From the ninth on, neighbours still count in the sum but
            // are not listed.
            if (NeighboringList != null)
            for (NeighboringCellInfo n : NeighboringList)
            {

                totalpower += Math.pow(10, n.getRssi()/10.0)/1000;


                // The GSM test uses tipo, while the two tests below use tipo2. Both come from
                // getNetworkType, read at two points in this callback.
                if (tipo==TelephonyManager.NETWORK_TYPE_GPRS || tipo==TelephonyManager.NETWORK_TYPE_EDGE || tipo==TelephonyManager.NETWORK_TYPE_GSM) {
                    // Uses the same linear map as the serving power; for example, 20 gives -73.
                    signalDbm = (2 * n.getRssi()) - 113;            // esto no funciona bien en LTE y GSM,
                    //       El método getNeighboringCellInfo() ha quedado obsoleto (deprecated),
                    //       debería usarse en su lugar getAllCellInfo()

                    if (z>=1 && z<5) {
                        Vecinos1 += "C" + z + ": " + n.getCid() + " ; " + signalDbm+"\n";
                    }

                    if (z>=5 && z<9) {
                        Vecinos2 += "C" + z + ": " + n.getCid() + " ; " + signalDbm+"\n";
                    }

                }


                else if (tipo2==TelephonyManager.NETWORK_TYPE_UMTS || tipo2==TelephonyManager.NETWORK_TYPE_HSDPA || tipo2==TelephonyManager.NETWORK_TYPE_HSUPA ||tipo2==TelephonyManager.NETWORK_TYPE_HSPA || tipo2==TelephonyManager.NETWORK_TYPE_HSPAP) {
                    // In WCDMA the value is listed as reported, labelled with the neighbour's PSC.
                    signalDbm = (n.getRssi());            // no se cuál fue el RSCP
                    if (z>=1 && z<5) {
                        Vecinos1 += "P" + z + ": " + n.getPsc() + " ; " + signalDbm+"\n";
                    }

                    if (z>=5 && z<9) {
                        Vecinos2 += "P" + z + ": " + n.getPsc() + " ; " + signalDbm+"\n";
                    }

                }


                else if (tipo2==TelephonyManager.NETWORK_TYPE_LTE) {
                    // LTE neighbours use the same listing as WCDMA, but this column is overwritten
                    // with the raw signal text at the end.
                    signalDbm = (n.getRssi());            // no se cuál fue el RSCP
                    if (z>=1 && z<5) {
                        Vecinos1 += "P" + z + ": " + n.getPsc() + " ; " + signalDbm+"\n";
                    }

                    if (z>=5 && z<9) {
                        Vecinos2 += "P" + z + ": " + n.getPsc() + " ; " + signalDbm+"\n";
                    }

                }






                z+=1; }


            // Converts the serving level from dBm with the same formula as the neighbours; for
            // example, lev -80 gives 10^-8/1000 = 1e-11.
            double Ec = Math.pow(10, lev/10.0)/1000;
            // With no neighbour list (null or empty), totalpower takes the serving cell's power Ec.
            if (NeighboringList == null || NeighboringList.size() == 0) {
                totalpower  = Ec;
                Log.v("Error:","Lista regresa vacia");
            }

            // Ec/Io in dB. When totalpower is four times Ec, 10*log10(0.25) is about -6.02, which
            // rounds to -6. With no neighbours, totalpower equals Ec, so EcIo is always 0.
            double EcIoLong = 10*Math.log10(Ec / totalpower);
            EcIo = (int) Math.round(EcIoLong);
            // For example, power -73 and EcIo -6 give -67.
            Rssi = power - EcIo;

            // In the WCDMA view, power labels the RSCP line and lev labels the per-pilot line.
            String str1 = "RSCP (dBm): " + power;
            String str3 = "CPICH RSCP " + psc + " (dBm): " + lev;
            String str2 = "RSSI (dBm): " + Rssi;
            str2 = "EcIo (dB): " + EcIo+ "  EcIo Calc: "+(double) Math.round(EcIoLong*100000)/100000;




            // Picks the labels by network type. A type matching none of the three branches leaves
            // the earlier texts in these views.
            if (tipo2==TelephonyManager.NETWORK_TYPE_UMTS || tipo2==TelephonyManager.NETWORK_TYPE_HSDPA || tipo2==TelephonyManager.NETWORK_TYPE_HSUPA ||tipo2==TelephonyManager.NETWORK_TYPE_HSPA || tipo2==TelephonyManager.NETWORK_TYPE_HSPAP) {
                TextView t1 = (TextView) findViewById(R.id.texto3);
                t1.setText("PSC:  " + psc);
                TextView tz = (TextView) findViewById(R.id.potencia);
                tz.setText(str1);
                // Three bands: below -30 and above -70; -70 to -99; below -99. For example, -85
                // takes the middle band. A power of 99, or of -30 and above, matches no band and
                // keeps the earlier colour.
                if (power < -30 && power > -70) {tz.setTextColor(0xFF004C00);}
                if (power <= -70 && power >= -99) {tz.setTextColor(0xFFB27300);}
                if (power < -99) {tz.setTextColor(0xFF660000);}
                TextView tw = (TextView) findViewById(R.id.piso);
                tw.setText(str3);
                // Copies the default colours of the label view, so the pilot line gets no band
                // colour.
                tw.setTextColor(t1.getTextColors());
                TextView tx = (TextView) findViewById(R.id.EcIo);
                tx.setText(str2);
                // Ec/Io bands: 0 to -8, -9 to -12, and below -12. For example, -6 takes the first
                // band. A positive value keeps the earlier colour.
                if (EcIo <= 0  && EcIo > -9) {tx.setTextColor(0xFF004C00);}
                if (EcIo <= -9  && EcIo >= -12) {tx.setTextColor(0xFFB27300);}
                if ( EcIo < -12) {tx.setTextColor(0xFF660000);}

                TextView t0 = (TextView) findViewById(R.id.textView6);
                t0.setText("Vecinos:");


            }

            else if (tipo==TelephonyManager.NETWORK_TYPE_GPRS || tipo==TelephonyManager.NETWORK_TYPE_EDGE || tipo==TelephonyManager.NETWORK_TYPE_GSM) {

                str1 = "RxPower (dBm): " + power;
                // Offsets the power by 110; for example, -73 gives 37.
                str2 = "RexLev: " + (power+110);
                TextView t1 = (TextView) findViewById(R.id.texto3);                         // CID.
                t1.setText("CID:  " + mycid);
                TextView tz = (TextView) findViewById(R.id.potencia);
                tz.setText(str1);
                if (power < -30  && power > -70) {tz.setTextColor(0xFF004C00);}
                if (power <= -70  && power >= -99) {tz.setTextColor(0xFFB27300);}
                if (power < -99) {tz.setTextColor(0xFF660000);}

                TextView t0 = (TextView) findViewById(R.id.textView6);                      // vecinos:
                t0.setText("Vecinos:");

                TextView tw = (TextView) findViewById(R.id.piso);                          // RexLev
                tw.setText(str2);
                TextView tx = (TextView) findViewById(R.id.EcIo);                          // BER
                // In the GSM layout, the Ec/Io slot shows the bit error rate as reported by
                // SignalStrength.
                tx.setText("BER: " + ber);

            }

            else if (tipo2==TelephonyManager.NETWORK_TYPE_LTE) {

                TextView t1 = (TextView) findViewById(R.id.texto3);                     // Pilot.
                t1.setText("Pilot:  " + psc);
                TextView tz = (TextView) findViewById(R.id.potencia);                   // RSRP (dBm).
                tz.setText("RSRP (dBm): " + rsrp);
                // RSRP bands: below -30 and above -80; -80 to -96; below -96. For example, -95
                // takes the middle band.
                if (rsrp < -30  && rsrp > -80) {tz.setTextColor(0xFF004C00);}
                if (rsrp <= -80  && rsrp >= -96) {tz.setTextColor(0xFFB27300);}
                if (rsrp < -96) {tz.setTextColor(0xFF660000);}

                TextView tw = (TextView) findViewById(R.id.piso);                       // RSRQ (dB).
                tw.setText("RSRQ (dB): " + rsrq);
                // RSRQ bands: below -18; -18 to -11; -10 and above. For example, -12 takes the
                // middle band.
                if (rsrq < -18) {tw.setTextColor(0xFF660000);}
                if (rsrq >= -18 && rsrq< -10) {tw.setTextColor(0xFFB27300);}
                if (rsrq >= -10) {tw.setTextColor(0xFF004C00);}


                TextView tx = (TextView) findViewById(R.id.EcIo);                       // Rx Signal (dBm).
                // Rx Signal applies the GSM linear map to ss; for example, ss 20 gives -73. RSSI
                // Ref subtracts RSRQ from RSRP; for example, -95 - (-10) = -85.
                tx.setText("Rx Signal (dBm): " + (2*ss -113) + "\nRSSI Ref.(dBm): " + (rsrp-rsrq));
                tx.setTextColor(t1.getTextColors());



                TextView t0 = (TextView) findViewById(R.id.textView6);                  // debug code.
                t0.setText("Debug Code:");



            }



            TextView tv = (TextView) findViewById(R.id.vecinos);
            tv.setText(Vecinos1);

            TextView tv2 = (TextView) findViewById(R.id.vecinos2);
            tv2.setText(Vecinos2);

            // Replaces the first neighbour column with the raw LTE signal text, which matches the
            // Debug Code label set above.
            if (tipo2==TelephonyManager.NETWORK_TYPE_LTE) {                             // en LTE se muestra el texto crudo de la señal
                tv.setText(prueba);
            }

        }

    }




    /**
     * Keeps the status line and the call button in step with the call state, so the button's label
     * shows what the next tap will do.
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            String Mode="";

            // A state not listed here leaves Mode empty; the second switch then leaves the button
            // unchanged.
            switch (state)
            {

                case TelephonyManager.CALL_STATE_IDLE:
                    Mode = "Mode IDLE - Espera";
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Mode = "Modo CONNECTED - Llamada en Curso";
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Mode = "Modo ALERTING - Llamada Entrante";
                    break;
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    btn.setText("\u2706" + " LLAMAR");
                    btn.setBackgroundColor(0xFF0A5B06);
                    break;
                // Off-hook and ringing both get the hang-up look, matching the click handler,
                // which ends the call in any non-idle state.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    btn.setText("\u2706" + " COLGAR");
                    btn.setBackgroundColor(0xFF990A11);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    btn.setText("\u2706" + " COLGAR");
                    btn.setBackgroundColor(0xFF990A11);
                    break;
            }



            TextView t4 = (TextView) findViewById(R.id.estado);
            t4.setText(Mode);

        }
    }



    /**
     * Rewrites the title with the operator name and network type each time the serving cell
     * location changes.
     */
    public class CellStateListener extends PhoneStateListener {

        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);

            TelephonyManager ta = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String network = "";
            int tipo = ta.getNetworkType();
            String operador = "";
            // Capitalises the first letter; for example, "abc" becomes "Abc". An empty or null
            // name throws here, is logged, and leaves operador empty.
            try {operador = ta.getNetworkOperatorName().substring(0, 1).toUpperCase()+ta.getNetworkOperatorName().substring(1);} catch(Exception ex){Log.v("ta.getNetworkOperatorName() retorna vacio","arreglar, tipo: "+tipo);}

            // Any network type without a case here, including GSM, leaves network empty.
            switch(tipo)
            {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    network="Unknown";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    network="GSM/GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    network="EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    network="UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    network="CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    network="EVDO rev. 0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    network="EVDO rev. A";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    network="1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    network="HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    network="HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    network="HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    network="iDen";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    network="EVDO rev. B";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    network="LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    network="eHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    network="HSPA+";
                    break;
                default:
                    break;
                }



            // For example, operator "Abc" on LTE shows "Abc LTE". A type with no case shows the
            // name followed by a space.
            TextView t0 = (TextView) findViewById(R.id.titulo);
            t0.setText(operador+" "+network);

            Log.v("Titulo", "Titulo: operador + network : "+ operador +"  "+network);




        }
    }
}
