/*
 * Reads two boolean preferences into playBeep and vibrate at construction and whenever updatePrefs
 * is called again, and creates the MediaPlayer lazily the first time beeping is wanted. After each
 * scan, playBeepSoundAndVibrate acts on those cached flags. close releases the player, and a later
 * updatePrefs builds a fresh one. All state-changing methods synchronize on the instance.
 */
package com.lc.baselib.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lc.baselib.R;

/**
 * Beeps and/or vibrates after a successful scan, as the preferences ask (beep on and vibrate off
 * by default). The beep is skipped while the ringer is silent or on vibrate.
 */
final class BeepManager {

    private static final String TAG = BeepManager.class.getSimpleName();

    static final String KEY_PLAY_BEEP = "preferences_play_beep";
    static final String KEY_VIBRATE = "preferences_vibrate";

    /**
     * Applied to both the left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    BeepManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
        updatePrefs();
    }

    synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        playBeep = shouldBeep(prefs, activity);
        vibrate = prefs.getBoolean(KEY_VIBRATE, false);
        // The player is built only once; if beeping is later turned off, the player is kept but
        // never started.
        if (playBeep && mediaPlayer == null) {
            // The scanner's volume keys zoom, so the beep uses the music stream.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = buildMediaPlayer(activity);
        }
    }

    synchronized void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    /**
     * Returns false when the preference is off, or when it is on (the default) but the ringer mode
     * is silent or vibrate; a missing AudioManager leaves the preference value unchanged.
     */
    private static boolean shouldBeep(SharedPreferences prefs, Context activity) {
        boolean shouldPlayBeep = prefs.getBoolean(KEY_PLAY_BEEP, true);
        if (shouldPlayBeep) {
            AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                shouldPlayBeep = false;
            }
        }
        return shouldPlayBeep;
    }

    private static MediaPlayer buildMediaPlayer(Context activity) {
        try {
            // MediaPlayer.create returns null when the sound cannot be prepared, and that null is
            // passed on, so playBeepSoundAndVibrate simply skips the beep.
            MediaPlayer player = MediaPlayer.create(activity, R.raw.beep);
            if (player != null) {
                player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            }
            return player;
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }

    synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
