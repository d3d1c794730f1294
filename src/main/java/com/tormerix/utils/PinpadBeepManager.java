/*
 * Singleton holding at most one loaded sound. InitRadio reloads it from the file whenever the file
 * exists, and beep plays it, or else plays a tone from a ToneGenerator created on first need. Both
 * methods are synchronized on the instance.
 */
package com.tormerix.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;

import java.io.File;

/**
 * The PIN pad key click: the sound set by setPinpadClickBeepAssert
 * (/sdcard/pinpadService/raw/beep.wav), or a short system tone when there is none.
 */
public class PinpadBeepManager {

    private static final String BEEP_FILE = "/sdcard/pinpadService/raw/beep.wav";

    private static PinpadBeepManager instance;

    private SoundPool soundPool;
    private int soundId;
    private ToneGenerator toneGenerator;

    public static synchronized PinpadBeepManager getInstance() {
        if (instance == null) {
            instance = new PinpadBeepManager();
        }
        return instance;
    }

    /** Loads the click sound, again each time so a newly copied file is taken. */
    public synchronized void InitRadio() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // soundId 0 marks that no sound is loaded, so beep uses the tone when the file was missing
        // at the last InitRadio.
        soundId = 0;
        if (new File(BEEP_FILE).exists()) {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            soundId = soundPool.load(BEEP_FILE, 1);
        }
    }

    public synchronized void beep() {
        if (soundPool != null && soundId != 0) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
            return;
        }
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
        // The tone lasts 50 ms, and the generator is kept for later beeps.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 50);
    }
}
