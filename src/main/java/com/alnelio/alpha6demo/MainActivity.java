/*
 * Keeps the app's process-wide state in static fields so that the messages and options screens can
 * read and change it: screen measures, the normal and priority message lists, the voice and help
 * options and the text being edited. onCreate must run before any of the static helpers, since it
 * creates the synthesizer they call and the preferences they write to. It also reloads both lists
 * and the options from those preferences. A click on Speak applies volume and rate, speaks the
 * text, puts it at the head of the chosen list and saves both lists.
 */
package com.alnelio.alpha6demo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * The main screen: speaks the text written and stores it at the head of the message list, or of
 * the priority list when marqPrio is on. Holds the state that the other screens share, saves it,
 * and hands the speech calls on to the synthesizer.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Slots per list; ajouteMessage stops the count at NM_MESS - 1, so at most 199 messages are
     * kept.
     */
    static final int NM_MESS = 200;

    static int largeurEcranPx;
    static int hauteurEcranPx;
    /**
     * Key height in pixels, set in onCreate; the title and label sizes are derived from it.
     */
    static int hTou;
    static float density;
    static int wPad;
    static float tailleTitre;
    static float tailleLabels;

    /**
     * Newest message at index 0; only the first nbMess (or nbMessPrio) entries count, and only
     * those are saved.
     */
    static String[] tMess = new String[NM_MESS];
    static String[] tMessPrio = new String[NM_MESS];
    static int nbMess;
    static int nbMessPrio;
    /**
     * Chooses which list Speak fills; being static it outlives a re-created screen, and onCreate
     * copies it into the check box.
     */
    static boolean marqPrio;
    /**
     * Text of the edit field, carried from onPause to onResume; another screen can set it to hand
     * a message back.
     */
    static String texTexte = "";

    /**
     * 0 means no fixed voice, and onCreate then takes the language from the saved "langue" value.
     */
    static short nVoix;
    static short nEcho;
    static short nAide;
    static short nVoixFr;
    static short nVoixEn;
    /**
     * Percentages, 100 being normal; onClick applies both before each spoken message.
     */
    static int volumeKali = 100;
    static int debitKali = 100;

    static SharedPreferences preferences;
    static SyntheseVocale kali;

    EditText texte;
    CheckBox prio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A key is a tenth of the screen height.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        largeurEcranPx = metrics.widthPixels;
        hauteurEcranPx = metrics.heightPixels;
        density = metrics.density;
        // On a 1080 x 1920 screen: hTou 192, wPad 21, title 96 and labels 76.8 pixels.
        hTou = hauteurEcranPx / 10;
        wPad = (int)(largeurEcranPx * 0.02);
        tailleTitre = hTou * 0.5f;
        tailleLabels = hTou * 0.4f;

        kali = new SyntheseVocale(getApplicationContext());
        preferences = getSharedPreferences("donnees", MODE_PRIVATE);

        // Only the first nbMess keys are read, so entries left by a longer earlier save are
        // ignored.
        nbMess = preferences.getInt("nbMess", 0);
        nbMessPrio = preferences.getInt("nbMessPrio", 0);
        for (int i = 0; i < nbMess; i++) tMess[i] = preferences.getString("mess" + i, "");
        for (int i = 0; i < nbMessPrio; i++) tMessPrio[i] = preferences.getString("messPrio" + i, "");

        nVoix = (short) preferences.getInt("nVoix", 0);
        nEcho = (short) preferences.getInt("nEcho", 0);
        nAide = (short) preferences.getInt("nAide", 0);
        nVoixFr = (short) preferences.getInt("nVoixFr", 0);
        nVoixEn = (short) preferences.getInt("nVoixEn", 0);
        // As the options screen's Validate does.
        if (nVoix > 0) {
            // With a fixed voice the language comes from that voice and detection is off; without
            // one the saved language is used, 1 by default, with detection on.
            setDiagLangueKali((short)0);
            setLangueKali(getNLangueVoixKaliStd(nVoix));
            setVoixKali(nVoix);
        }
        else {
            setLangueKali((short) preferences.getInt("langue", 1));
            setDiagLangueKali((short)1);
        }

        texte = findViewById(R.id.texte);
        prio = findViewById(R.id.prio);
        // Set before the listener is attached, so restoring the box does not go through it.
        prio.setChecked(marqPrio);
        prio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton bouton, boolean coche) {
                marqPrio = coche;
            }
        });
        findViewById(R.id.boutonParler).setOnClickListener(this);
        findViewById(R.id.boutonMessages).setOnClickListener(this);
        findViewById(R.id.boutonOptions).setOnClickListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // MessActivity may have handed a message back.
        texte.setText(texTexte);
    }

    @Override
    protected void onPause(){
        // Stored before the screen loses focus, so onResume puts the same text back unless another
        // screen has replaced texTexte meanwhile.
        texTexte = texte.getText().toString();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.boutonParler) {
            String mess = texte.getText().toString();
            // Empty text is neither spoken nor stored.
            if (mess.isEmpty()) return;
            setVolumeKali(volumeKali);
            setDebitKali(debitKali);
            speak(mess);
            if (marqPrio) nbMessPrio = ajouteMessage(tMessPrio, nbMessPrio, mess);
            else nbMess = ajouteMessage(tMess, nbMess, mess);
            // Both lists are rewritten after every message, whichever one changed.
            sauveMessages();
        }
        else if (v.getId() == R.id.boutonMessages) {
            startActivity(new Intent(this, MessActivity.class));
        }
        else if (v.getId() == R.id.boutonOptions) {
            startActivity(new Intent(this, OptionsActivity.class));
        }
    }

    /**
     * Puts mess at the head of the list, dropping the oldest when the list is full. Returns the
     * new count, which stays below NM_MESS.
     */
    static int ajouteMessage(String[] t, int nb, String mess) {
        // Trace: nb 0 gives count 1, copies nothing and writes t[0]; at nb 199 the count stays 199
        // and the copy of 198 entries pushes the oldest, t[198], out.
        if (nb < NM_MESS - 1) nb++;
        System.arraycopy(t, 0, t, 1, nb - 1);
        t[0] = mess;
        return nb;
    }

    static void sauveMessages() {
        SharedPreferences.Editor editeur = preferences.edit();
        editeur.putInt("nbMess", nbMess);
        editeur.putInt("nbMessPrio", nbMessPrio);
        for (int i = 0; i < nbMess; i++) editeur.putString("mess" + i, tMess[i]);
        for (int i = 0; i < nbMessPrio; i++) editeur.putString("messPrio" + i, tMessPrio[i]);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editeur.apply();
    }

    /**
     * The language saved is the synthesizer's current one; onCreate reads it back only when nVoix
     * is 0.
     */
    static void sauveOptions() {
        preferences.edit()
                .putInt("nVoix", nVoix)
                .putInt("nEcho", nEcho)
                .putInt("nAide", nAide)
                .putInt("nVoixFr", nVoixFr)
                .putInt("nVoixEn", nVoixEn)
                .putInt("langue", getLangueKali())
                .apply();
    }

    /**
     * Audio help: speaks fr when the language is French, else en, if help is on.
     */
    static void aideSonoreFrEn(String fr, String en) {
        // Language 1 picks fr; any other value, 0 included, picks en.
        if (nAide > 0) speak(getLangueKali() == 1 ? fr : en);
    }

    /**
     * This helper and the ones below pass each call straight to the synthesizer created in
     * onCreate.
     */
    static void speak(String mess) {
        kali.speak(mess);
    }

    static void stop() {
        kali.stop();
    }

    static int getIndex() {
        return kali.getIndex();
    }

    static void setVolumeKali(int volume) {
        kali.setVolumeKali(volume);
    }

    static void setDebitKali(int debit) {
        kali.setDebitKali(debit);
    }

    static void setVoixKali(short voix) {
        kali.setVoixKali(voix);
    }

    static void setLangueKali(short langue) {
        kali.setLangueKali(langue);
    }

    static short getLangueKali() {
        return kali.getLangueKali();
    }

    static void setDiagLangueKali(short diag) {
        kali.setDiagLangueKali(diag);
    }

    static short getNLangueVoixKaliStd(short voix) {
        return kali.getNLangueVoixKaliStd(voix);
    }
}
