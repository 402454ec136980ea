/*
 * Maps the small indexes callers use onto MediaActionSound ids, and loads all four sounds in the
 * constructor so play does not wait on loading.
 */
package cn.quavitia.kxcamera;

import android.content.Context;
import android.media.MediaActionSound;

/**
 * Plays the camera's own sounds: 0 focus done, 1 recording start, 2 recording stop, 3 shutter.
 */
public class ClickSoundPlayer {
    private static final int[] SOUNDS = {
            MediaActionSound.FOCUS_COMPLETE,
            MediaActionSound.START_VIDEO_RECORDING,
            MediaActionSound.STOP_VIDEO_RECORDING,
            MediaActionSound.SHUTTER_CLICK
    };

    private MediaActionSound sound;

    public ClickSoundPlayer(Context context) {
        sound = new MediaActionSound();
        for (int id : SOUNDS) {
            sound.load(id);
        }
    }

    public void play(int soundId) {
        // An out-of-range index such as 4, or any call after release, plays nothing.
        if (sound != null && soundId >= 0 && soundId < SOUNDS.length) {
            sound.play(SOUNDS[soundId]);
        }
    }

    public void release() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }
}
