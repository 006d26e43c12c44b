/*
 * Robolectric tests that start MainActivity, click its buttons and open the messages and options
 * screens from the intents it fires. They then check the shared static fields, the saved
 * preferences and what the shadowed TextToSpeech was asked to say. Helpers build activities,
 * simulate typing followed by Speak, and read the buttons of the message list. Tests that change a
 * spinner idle the main looper before clicking Validate or Cancel.
 */
package com.alnelio.alpha6demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Starts the app from MainActivity, as its launcher does, and opens the screens from it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The static state is the process's: each test starts as a new process does. */
    @Before
    public void nouveauProcessus() {
        // Only these two need resetting: onCreate reloads the counts, lists and voice options from
        // the preferences, but never assigns marqPrio or texTexte.
        MainActivity.marqPrio = false;
        MainActivity.texTexte = "";
    }

    static MainActivity demarre() {
        // setup runs the activity through create, start and resume, as a launch does.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void parle(MainActivity main, String texte) {
        main.texte.setText(texte);
        // Speak reads the edit field, so the text is set first; the field still holds it after the
        // click.
        main.findViewById(R.id.boutonParler).performClick();
    }

    static <T extends Activity> ActivityController<T> ouvre(MainActivity main, int bouton, Class<T> ecran) {
        main.findViewById(bouton).performClick();
        // The click only records the intent on the shadow; building from that intent runs the new
        // screen through setup with its extras.
        return Robolectric.buildActivity(ecran, shadowOf(main).getNextStartedActivity()).setup();
    }

    static ShadowTextToSpeech tts() {
        // The newest engine belongs to the latest demarre, since each onCreate builds a new
        // synthesizer.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    static String texteBouton(MessActivity mess, int i) {
        // Each message, or the placeholder of an empty list, is a child view of messages.
        return ((TextView) mess.messages.getChildAt(i)).getText().toString();
    }

    @Test
    public void demarre_mesureEcranEtPrepareLaSynthese() {
        demarre();
        assertTrue(MainActivity.largeurEcranPx > 0 && MainActivity.hTou > 0 && MainActivity.density > 0);
        // Fresh start: nVoix 0 and no saved language, so the default 1 applies, which maps to
        // French.
        assertEquals(1, MainActivity.getLangueKali());
        assertEquals(Locale.FRENCH, tts().getCurrentLanguage());
    }

    @Test
    public void parler_rangeEnTeteDeLaListeOuDesPrioritaires() {
        MainActivity main = demarre();
        parle(main, "bonjour");
        parle(main, "salut");
        assertEquals("salut", tts().getLastSpokenText());
        assertEquals(2, MainActivity.nbMess);
        assertEquals("salut", MainActivity.tMess[0]);
        assertEquals("bonjour", MainActivity.tMess[1]);

        ((CheckBox) main.findViewById(R.id.prio)).setChecked(true);
        parle(main, "urgent");
        assertEquals(1, MainActivity.nbMessPrio);
        assertEquals("urgent", MainActivity.tMessPrio[0]);
        assertEquals(2, MainActivity.nbMess);

        // Empty text is neither stored nor spoken, so the engine still holds three texts: bonjour,
        // salut and urgent.
        parle(main, "");
        assertEquals(1, MainActivity.nbMessPrio);
        assertEquals(3, tts().getSpokenTextList().size());
    }

    @Test
    public void parler_listePleineOublieLePlusAncien() {
        MainActivity main = demarre();
        // 200 messages into a list that keeps 199: m0, the oldest, is dropped, so m1 ends at index
        // 198.
        for (int i = 0; i < 200; i++) parle(main, "m" + i);
        assertEquals(199, MainActivity.nbMess);
        assertEquals("m199", MainActivity.tMess[0]);
        assertEquals("m1", MainActivity.tMess[198]);
    }

    @Test
    public void redemarrage_retrouveMessagesEtOptions() {
        MainActivity main = demarre();
        parle(main, "bonjour");
        OptionsActivity options = ouvre(main, R.id.boutonOptions, OptionsActivity.class).get();
        // Voice 2 maps to language 2, English; validating saves it along with the echo choice.
        options.valVoix.setSelection(2);
        options.valEcho.setSelection(1);
        // Lets the spinner selections take effect on the main thread before Validate reads them.
        shadowOf(Looper.getMainLooper()).idle();
        options.boutonValider.performClick();

        // Clears what onCreate must restore, so the checks below prove the values came from the
        // preferences.
        MainActivity.nbMess = 0;
        MainActivity.tMess = new String[200];
        MainActivity.nVoix = 0;
        MainActivity.nEcho = 0;
        MainActivity.nVoixEn = 0;
        demarre();
        assertEquals(1, MainActivity.nbMess);
        assertEquals("bonjour", MainActivity.tMess[0]);
        assertEquals(2, MainActivity.nVoix);
        assertEquals(1, MainActivity.nEcho);
        assertEquals(2, MainActivity.nVoixEn);
        // With nVoix 2 the language comes from the voice, not from the saved language.
        assertEquals(2, MainActivity.getLangueKali());
        assertEquals(Locale.ENGLISH, tts().getCurrentLanguage());
    }

    @Test
    public void messages_listeRecentsEnTeteLongsCoupes() {
        MainActivity main = demarre();
        String longMess = "Un message bien trop long pour tenir sur une seule ligne de cet ecran de test";
        parle(main, longMess);
        parle(main, "court");
        MessActivity mess = ouvre(main, R.id.boutonMessages, MessActivity.class).get();
        assertEquals(2, mess.messages.getChildCount());
        assertEquals("court", texteBouton(mess, 0));
        String coupe = texteBouton(mess, 1);
        // A message too long to show is cut to nmCarMessAff characters: its first nmCarMessAff - 3
        // followed by three dots.
        assertEquals(mess.nmCarMessAff, coupe.length());
        assertEquals(longMess.substring(0, mess.nmCarMessAff - 3) + "...", coupe);
    }

    @Test
    public void messages_listeVideDansLaLangueDeLaSynthese() {
        MainActivity main = demarre();
        assertEquals("Aucun message", texteBouton(ouvre(main, R.id.boutonMessages, MessActivity.class).get(), 0));
        // With no voice set, the placeholder follows the synthesizer's language.
        MainActivity.setLangueKali((short)2);
        assertEquals("No message", texteBouton(ouvre(main, R.id.boutonMessages, MessActivity.class).get(), 0));
        // With voice 1 set the placeholder is French though the language is still 2, so a fixed
        // voice's language wins.
        MainActivity.nVoix = 1;
        assertEquals("Aucun message", texteBouton(ouvre(main, R.id.boutonMessages, MessActivity.class).get(), 0));
    }

    @Test
    public void messages_toucherParleArreteEtRemonteLeChoix() {
        MainActivity main = demarre();
        parle(main, "a");
        parle(main, "b");
        parle(main, "c");
        ActivityController<MessActivity> ecran = ouvre(main, R.id.boutonMessages, MessActivity.class);
        MessActivity mess = ecran.get();
        // Newest first, so the third button holds a, the oldest.
        Button troisieme = (Button) mess.messages.getChildAt(2);
        troisieme.performClick();
        assertEquals("a", tts().getLastSpokenText());
        assertEquals("a", mess.texte_mess.getText().toString());

        // Runs one queued main-thread task, after which the synthesizer reports speech under way.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(MainActivity.getIndex() > 0);
        // Touching the message again while it is spoken stops speech instead of repeating it, so
        // there are four texts in all: a, b, c and a.
        troisieme.performClick();
        assertTrue(tts().isStopped());
        assertEquals(4, tts().getSpokenTextList().size());

        ((Button) mess.messages.getChildAt(1)).performClick();
        troisieme.performClick();
        // Once the screen is taken down, the list reads a, b, c and the preferences hold the same
        // order.
        ecran.pause().stop().destroy();
        assertEquals("a", MainActivity.tMess[0]);
        assertEquals("b", MainActivity.tMess[1]);
        assertEquals("c", MainActivity.tMess[2]);
        SharedPreferences sauve = main.getSharedPreferences("donnees", Activity.MODE_PRIVATE);
        assertEquals("a", sauve.getString("mess0", null));
        assertEquals("c", sauve.getString("mess2", null));
    }

    @Test
    public void messages_toucherLeTexteRendLeMessageAuPremierEcran() {
        ActivityController<MainActivity> premier = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = premier.get();
        parle(main, "a");
        parle(main, "b");
        parle(main, "c");
        ActivityController<MessActivity> ecran = ouvre(main, R.id.boutonMessages, MessActivity.class);
        // Pausing first matches the real order: MainActivity's onPause stores its field, c, into
        // texTexte before the messages screen writes b there; a later pause would overwrite b.
        premier.pause();
        MessActivity mess = ecran.get();
        mess.messages.getChildAt(1).performClick();
        // Touching the text closes the screen, hands the chosen message to texTexte and takes it
        // out of the list, so c, b, a becomes c, a.
        mess.texte_mess.performClick();
        assertTrue(mess.isFinishing());
        ecran.pause().stop().destroy();
        assertEquals("b", MainActivity.texTexte);
        assertEquals(2, MainActivity.nbMess);
        assertEquals("c", MainActivity.tMess[0]);
        assertEquals("a", MainActivity.tMess[1]);

        // onResume copies texTexte into the field.
        premier.resume();
        assertEquals("b", main.texte.getText().toString());
    }

    @Test
    public void messagesPrioritaires_memeEcranSurLaListePrioritaire() {
        MainActivity main = demarre();
        parle(main, "normal");
        ((CheckBox) main.findViewById(R.id.prio)).setChecked(true);
        assertEquals("Aucun message prioritaire", texteBouton(ouvre(main, R.id.boutonMessages, MessActivity.class).get(), 0));
        MainActivity.setLangueKali((short)2);
        assertEquals("No priority message", texteBouton(ouvre(main, R.id.boutonMessages, MessActivity.class).get(), 0));

        parle(main, "urgent");
        parle(main, "alerte");
        ActivityController<MessActivity> ecran = ouvre(main, R.id.boutonMessages, MessActivity.class);
        MessActivity mess = ecran.get();
        assertEquals(2, mess.messages.getChildCount());
        // Child 1 is urgent, the older one; by the pause it has moved to the head, and the normal
        // list is unchanged.
        mess.messages.getChildAt(1).performClick();
        assertEquals("urgent", tts().getLastSpokenText());
        ecran.pause();
        assertEquals("urgent", MainActivity.tMessPrio[0]);
        assertEquals("alerte", MainActivity.tMessPrio[1]);
        assertEquals("normal", MainActivity.tMess[0]);
    }

    @Test
    public void options_commencentAuxValeursEtAnnulerNeChangeRien() {
        MainActivity main = demarre();
        MainActivity.nVoix = 2;
        // Set after onCreate, so the options screen must start from the statics, not from the
        // preferences.
        MainActivity.nAide = 1;
        OptionsActivity options = ouvre(main, R.id.boutonOptions, OptionsActivity.class).get();
        assertEquals(2, options.valVoix.getSelectedItemPosition());
        assertEquals(0, options.valEcho.getSelectedItemPosition());
        assertEquals(1, options.valAide.getSelectedItemPosition());
        options.valVoix.setSelection(1);
        options.valEcho.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves every static as it was and says nothing, even with help on.
        options.boutonAnnuler.performClick();
        assertTrue(options.isFinishing());
        assertEquals(2, MainActivity.nVoix);
        assertEquals(0, MainActivity.nEcho);
        assertEquals(0, MainActivity.nVoixFr);
        assertEquals(0, tts().getSpokenTextList().size());
    }

    @Test
    public void options_validerAppliqueSauveEtConfirme() {
        MainActivity main = demarre();
        OptionsActivity options = ouvre(main, R.id.boutonOptions, OptionsActivity.class).get();
        options.valVoix.setSelection(2);
        options.valAide.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        options.boutonValider.performClick();
        assertTrue(options.isFinishing());
        // Voice 2 is recorded as the English voice, switches the engine to English and, with help
        // on, confirms in English.
        assertEquals(2, MainActivity.nVoixEn);
        assertEquals(1, MainActivity.nAide);
        assertEquals(Locale.ENGLISH, tts().getCurrentLanguage());
        assertEquals("validated", tts().getLastSpokenText());
        assertEquals(2, main.getSharedPreferences("donnees", Activity.MODE_PRIVATE).getInt("langue", 0));

        options = ouvre(main, R.id.boutonOptions, OptionsActivity.class).get();
        options.valVoix.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        options.boutonValider.performClick();
        // Choosing voice 1 records the French voice and keeps the English one.
        assertEquals(1, MainActivity.nVoixFr);
        assertEquals(2, MainActivity.nVoixEn);
        assertEquals(1, MainActivity.getLangueKali());
        assertEquals("options valid\u00e9es", tts().getLastSpokenText());

        options = ouvre(main, R.id.boutonOptions, OptionsActivity.class).get();
        options.valVoix.setSelection(0);
        options.valAide.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        options.boutonValider.performClick();
        // Voice 0 keeps the last language, 1; with help off no confirmation is spoken, so the
        // count stays at two.
        assertEquals(0, MainActivity.nVoix);
        assertEquals(1, MainActivity.getLangueKali());
        assertEquals(2, tts().getSpokenTextList().size());
    }
}
