package com.alnelio.alpha6demo;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

/**
 * Stand-in for the app's speech synthesizer, which is outside code that can't be had here. It
 * hands the text on to Android's TextToSpeech. Languages: 1 French, 2 English. It has no language
 * detection.
 */
public class SyntheseVocale implements TextToSpeech.OnInitListener {

    /**
     * Language of each voice, in step with the options screen's voix array; voice 0, automatic,
     * has none.
     */
    static final short[] LANGUE_VOIX = {0, 1, 2};
    static final Locale[] LOCALE_LANGUE = {null, Locale.FRENCH, Locale.ENGLISH};

    TextToSpeech tts;
    short langue;
    float volume = 1;
    /**
     * Above 0 while speaking: the position reached in the text, plus one.
     */
    volatile int index;

    public SyntheseVocale(Context context) {
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                index = 1;
            }
            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                index = start + 1;
            }
            @Override
            public void onDone(String utteranceId) {
                index = 0;
            }
            @Override
            public void onError(String utteranceId) {
                index = 0;
            }
            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                index = 0;
            }
        });
    }

    @Override
    public void onInit(int status) {
        // A language set before the engine was ready is applied now.
        if (status == TextToSpeech.SUCCESS) setLangueKali(langue);
    }

    public void speak(String texte) {
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        tts.speak(texte, TextToSpeech.QUEUE_FLUSH, params, "kali");
    }

    public void stop() {
        tts.stop();
        index = 0;
    }

    public int getIndex() {
        return index;
    }

    /** 100 = normal. */
    public void setVolumeKali(int volumeKali) {
        volume = Math.min(volumeKali / 100f, 1);
    }

    /** 100 = normal. */
    public void setDebitKali(int debitKali) {
        tts.setSpeechRate(debitKali / 100f);
    }

    public void setVoixKali(short nVoix) {
        setLangueKali(getNLangueVoixKaliStd(nVoix));
    }

    public void setLangueKali(short nLangue) {
        langue = nLangue;
        if (nLangue > 0) tts.setLanguage(LOCALE_LANGUE[nLangue]);
    }

    public short getLangueKali() {
        return langue;
    }

    public void setDiagLangueKali(short diag) {
        if (diag > 0) Log.i("SyntheseVocale", "no language detection in this stand-in");
    }

    public short getNLangueVoixKaliStd(short nVoix) {
        return LANGUE_VOIX[nVoix];
    }
}
