/*
 * Shows the stored messages of one of two lists as buttons, speaks a message when its button is
 * tapped, and lets a tap on the text field hand the selected message back as text. onCreate picks
 * the priority list or the normal list according to MainActivity.marqPrio. It copies that list
 * into tMessMess and sets tOrdreMess to the identity order. onClick reorders tOrdreMess so the
 * last spoken message moves to saved position 0, and a tap on texte_mess takes that message out.
 * onPause writes the messages back in the new order into MainActivity's arrays and saves them.
 */
package com.alnelio.alpha6demo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MessActivity extends Activity implements View.OnClickListener {

    /**
     * Assumed width-to-height ratio of one character of button text, used to estimate how many
     * characters fit across the screen.
     */
    public final float RAPPORT_W_H_CARAC_TOUCHE_MESS = 0.48f;

    /**
     * Index in tMessMess of the last tapped message; it stays -1 until a message is tapped, so a
     * tap on texte_mess before that takes nothing out.
     */
    int nMess = -1;
    /**
     * Previous tapped index; tapping that same index again while MainActivity.getIndex() is
     * positive stops speech instead of speaking again.
     */
    int nMessPrec = -1;

    /**
     * Screen metrics and flags are copied from MainActivity's static fields when the instance is
     * built, so later changes there are not seen here.
     */
    int largeurEcranPx = MainActivity.largeurEcranPx;
    int hauteurEcranPx = MainActivity.hauteurEcranPx;
    int hTou = MainActivity.hTou;

    /**
     * Minimum button height in dp; it is multiplied by density to get pixels.
     */
    int H_MIN_TOUCHE_MESS = 30;
    int hPadMess;
    int hMess;
    int wPadMess;
    int hTextMess;
    int nmCarMessAff;

    float RAPPORT_TEXTE_AFF_TOUCHE_CLA_H = 0.35f;
    float RAPPORT_TEXTE_TOUCHE_MESS_H = 0.58f;

    double density = MainActivity.density;

    /**
     * Working copy of the messages in display order; tOrdreMess[i] is the saved position of the
     * message shown at i.
     */
    String tMessMess[];
    int tOrdreMess[];
    String mess;
    Button[] tBoutonMess;
    Button messZero;
    int nbMess;
    int iMess;
    LinearLayout.LayoutParams paramBoutonMess;
    LinearLayout messages;
    ScrollView scrollMess;
    ScrollView scrollText;

    EditText texte_mess;
    /**
     * These fields hold MainActivity's own array objects, so the writes in onPause change its
     * lists directly.
     */
    String[] tMess = MainActivity.tMess;
    String[] tMessPrio = MainActivity.tMessPrio;
    /**
     * Capacity of tBoutonMess, which nbMess must not exceed; slot 0 stays empty because message 0
     * is shown on messZero.
     */
    short NM_MESS = 200;
    boolean marqPrio = MainActivity.marqPrio;

    CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mess);

        scrollText = findViewById(R.id.scrollText);
        scrollMess = findViewById(R.id.scrollMess);
        tBoutonMess = new Button[NM_MESS];

        texte_mess = findViewById(R.id.texte_mess);
        // Uses 35% of the key height unless that is below 58% of the minimum button height in
        // pixels; e.g. hTou 100 and density 2 give 35 against 34.8, so 35 px.
        if (((int)(hTou * RAPPORT_TEXTE_AFF_TOUCHE_CLA_H)) < (H_MIN_TOUCHE_MESS * RAPPORT_TEXTE_TOUCHE_MESS_H * density)) {
            texte_mess.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(H_MIN_TOUCHE_MESS * RAPPORT_TEXTE_TOUCHE_MESS_H * density));
        }
        else {
            texte_mess.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(hTou * RAPPORT_TEXTE_AFF_TOUCHE_CLA_H));
        }
        texte_mess.setOnClickListener(this);

        // hMess is 72% of hTou, raised to the minimum height, but set to hTou when hTou itself is
        // below that minimum; e.g. with density 2, hTou 100 gives 72 and hTou 50 gives 50.
        hMess = (int) (hTou * 0.72);
        if (hMess < (H_MIN_TOUCHE_MESS * density)) hMess = (int)(H_MIN_TOUCHE_MESS * density);
        if (hTou < (H_MIN_TOUCHE_MESS * density)) hMess = hTou;
        wPadMess = (int)(largeurEcranPx * 0.016);
        hPadMess = (int)(hauteurEcranPx * 0.004);

        hTextMess = (int) (hMess * RAPPORT_TEXTE_TOUCHE_MESS_H);
        // Integer division runs first, then the division by the character ratio, and 3 characters
        // are kept spare; e.g. width 1080 and hTextMess 41 give 1080/41 = 26, 26/0.48 = 54.1, so
        // 51 characters.
        nmCarMessAff = (int)((largeurEcranPx / hTextMess) / RAPPORT_W_H_CARAC_TOUCHE_MESS) - 3;

        messages = findViewById(R.id.messages);

        messZero = findViewById(R.id.messZero);
        // messZero's layout params are set once and then shared by every created button, so all
        // rows get the same height and no vertical margins.
        paramBoutonMess = (LinearLayout.LayoutParams) messZero.getLayoutParams();
        paramBoutonMess.height = hMess;
        paramBoutonMess.topMargin = 0;
        paramBoutonMess.bottomMargin = 0;
        messZero.setLayoutParams(paramBoutonMess);
        messZero.setTextSize(TypedValue.COMPLEX_UNIT_PX, hTextMess);
        messZero.setPadding(wPadMess, hPadMess, wPadMess, hPadMess);
        messZero.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        messZero.setOnClickListener(this);


        if (marqPrio) {
            nbMess = MainActivity.nbMessPrio;
            if (nbMess > 0)  {
                mess = tMessPrio[0];
                // Only the label is cut, to nmCarMessAff-3 characters plus an ellipsis; e.g. with
                // a limit of 51, a 60-character message shows 48 characters and "...". tMessMess
                // keeps the full text.
                if (mess.length() > nmCarMessAff) mess = mess.substring(0, (nmCarMessAff - 3)) + "...";
                messZero.setText(mess);
            }
            else {
                // With no messages, the language of the chosen voice, or the current language when
                // no voice is set, picks one of two empty-list labels; code 0 leaves the layout
                // text.
                switch (MainActivity.nVoix > 0 ? MainActivity.getNLangueVoixKaliStd(MainActivity.nVoix) : MainActivity.getLangueKali()) {
                    case 0:
                        break;
                    case 1:
                        messZero.setText(R.string.aucunMessPrio);
                        break;
                    case 2:
                        messZero.setText(R.string.noPrioMess);
                        break;
                }
            }
            // Buttons for messages 1 onward are added below messZero, in list order.
            for (iMess = 1; iMess < nbMess; iMess++) {
                tBoutonMess[iMess] = new Button(this);
                mess = tMessPrio[iMess];
                if (mess.length() > nmCarMessAff) mess = mess.substring(0, (nmCarMessAff - 3)) + "...";
                tBoutonMess[iMess].setText(mess);
                tBoutonMess[iMess].setTextSize(TypedValue.COMPLEX_UNIT_PX, hTextMess);
                tBoutonMess[iMess].setPadding(wPadMess, hPadMess, wPadMess, hPadMess);
                tBoutonMess[iMess].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tBoutonMess[iMess].setOnClickListener(this);
                messages.addView(tBoutonMess[iMess], paramBoutonMess);
            }
            // Display and saved positions start equal; onClick later changes only tOrdreMess,
            // never the order of tMessMess.
            tOrdreMess = new int[nbMess];
            tMessMess = new String[nbMess];
            for (iMess = 0; iMess < nbMess; iMess++) {
                tOrdreMess[iMess] = iMess;
                tMessMess[iMess] = tMessPrio[iMess];
            }
        }
        else  {
            // Same steps as the priority branch, applied to the normal list.
            nbMess = MainActivity.nbMess;
            if (nbMess > 0)  {
                mess = tMess[0];
                if (mess.length() > nmCarMessAff) mess = mess.substring(0, (nmCarMessAff - 3)) + "...";
                messZero.setText(mess);
            }
            else {
                switch (MainActivity.nVoix > 0 ? MainActivity.getNLangueVoixKaliStd(MainActivity.nVoix) : MainActivity.getLangueKali()) {
                    case 0:
                        break;
                    case 1:
                        messZero.setText(R.string.aucunMess);
                        break;
                    case 2:
                        messZero.setText(R.string.noMess);
                        break;
                }
            }
            for (iMess = 1; iMess < nbMess; iMess++) {
                tBoutonMess[iMess] = new Button(this);
                mess = tMess[iMess];
                if (mess.length() > nmCarMessAff) mess = mess.substring(0, (nmCarMessAff - 3)) + "...";
                tBoutonMess[iMess].setText(mess);
                tBoutonMess[iMess].setTextSize(TypedValue.COMPLEX_UNIT_PX, hTextMess);
                tBoutonMess[iMess].setPadding(wPadMess, hPadMess, wPadMess, hPadMess);
                tBoutonMess[iMess].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tBoutonMess[iMess].setOnClickListener(this);
                messages.addView(tBoutonMess[iMess], paramBoutonMess);
            }
            tOrdreMess = new int[nbMess];
            tMessMess = new String[nbMess];
            for (iMess = 0; iMess < nbMess; iMess++) {
                tOrdreMess[iMess] = iMess;
                tMessMess[iMess] = tMess[iMess];
            }
        }

        // The text field serves as a tap target, not for typing: its cursor is hidden and the
        // timer below hides the soft keyboard every 100 ms for the first 4 seconds.
        texte_mess.setCursorVisible(false);

        countDownTimer = new CountDownTimer(4000, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(texte_mess.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        // onPause also runs after finish(), so a taken message and the new order are written back
        // here as well.
        MainActivity.stop();

        super.onPause();

        if (marqPrio) {
            // The message shown at i goes to saved slot tOrdreMess[i]; e.g. A, B, C with order
            // [1,2,0] are saved as C, A, B.
            for (iMess = 0; iMess < nbMess; iMess++) tMessPrio[tOrdreMess[iMess]] = tMessMess[iMess];
        }
        else {
            for (iMess = 0; iMess < nbMess; iMess++) tMess[tOrdreMess[iMess]] = tMessMess[iMess];
        }
        MainActivity.sauveMessages();
    }

    @Override
    protected void onStop(){
        MainActivity.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        MainActivity.stop();

        if (countDownTimer != null) countDownTimer.cancel();

        // tBoutonMess[0] is never filled, because messZero is held separately.
        for (iMess = 0; iMess < nbMess; iMess++) {
            tBoutonMess[iMess] = null;
            tMessMess[iMess] = null;
        }
        tBoutonMess = null;
        tOrdreMess = null;
        tMessMess = null;
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int iTouche;

        if (v == texte_mess) {
            MainActivity.stop();
            // The taken message was set to order 0 by its last tap. Shifting every order down by
            // one and wrapping 0 to nbMess-1 sends it, now null, to the last saved slot, which the
            // decremented count in MainActivity leaves out. E.g. after tapping C in A, B, C, order
            // [1,2,0] becomes [0,1,2], so A, B, null are saved with a count of 2.
            if (nMess >= 0 && nbMess > 0) {
                MainActivity.texTexte = tMessMess[nMess];
                tMessMess[nMess] = null;
                for (iMess = 0; iMess < nbMess; iMess++) {
                    if (tOrdreMess[iMess] > 0) tOrdreMess[iMess]--;
                    else tOrdreMess[iMess] = nbMess - 1;
                }
                if (marqPrio) {
                    MainActivity.nbMessPrio--;
                }
                else {
                    MainActivity.nbMess--;
                }
            }

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(texte_mess.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
        }
        else if (nbMess > 0) {
            if (v == messZero) {
                nMess = 0;
                // A second tap on the last spoken message while getIndex() is positive stops
                // speech and returns early; the reorder it skips would change nothing, since that
                // message is already at order 0.
                if (nMess == nMessPrec && (MainActivity.getIndex() > 0)) {
                    MainActivity.stop();
                    return;
                }
                else {
                    // Volume and rate are reapplied from MainActivity before each message is
                    // spoken; the selected button turns dark blue and the others black.
                    MainActivity.setVolumeKali(MainActivity.volumeKali);
                    MainActivity.setDebitKali(MainActivity.debitKali);
                    MainActivity.speak(tMessMess[0]);
                    texte_mess.setText(tMessMess[0]);
                    messZero.setTextColor(Color.rgb(0, 0, 128));
                    for (iMess = 1; iMess < nbMess; iMess++) {
                        tBoutonMess[iMess].setTextColor(Color.BLACK);
                    }
                }
            }
            else {
                // The loop colours every other button black; on a repeat tap that stops speech it
                // breaks early, leaving later buttons as they were.
                messZero.setTextColor(Color.BLACK);
                for (iMess = 1; iMess < nbMess; iMess++) {
                    if (v == tBoutonMess[iMess]) {
                        nMess = iMess;
                        if (nMess == nMessPrec && (MainActivity.getIndex() > 0))  {
                            MainActivity.stop();
                            break;
                        }
                        else {
                            MainActivity.setVolumeKali(MainActivity.volumeKali);
                            MainActivity.setDebitKali(MainActivity.debitKali);
                            MainActivity.speak(tMessMess[iMess]);
                            texte_mess.setText(tMessMess[iMess]);
                            tBoutonMess[iMess].setTextColor(Color.rgb(0, 0, 128));
                        }
                    }
                    else {
                        tBoutonMess[iMess].setTextColor(Color.BLACK);
                    }
                }
            }

            // move the selected message to the front of the saved order
            if (nMess >= 0) {
                // Recorded only after a message tap, so nMessPrec always names the message
                // currently at order 0.
                nMessPrec = nMess;
                // Each message saved ahead of the tapped one moves back one slot and the tapped
                // one takes slot 0, so the orders stay a permutation of 0..nbMess-1; e.g. orders
                // [0,1,2] with index 2 tapped become [1,2,0].
                iTouche = tOrdreMess[nMess];
                for (iMess = 0; iMess < nbMess; iMess++) {
                    if (tOrdreMess[iMess] < iTouche) {
                        tOrdreMess[iMess]++;
                    }
                }
                tOrdreMess[nMess] = 0;

            }
        }
    }

}
