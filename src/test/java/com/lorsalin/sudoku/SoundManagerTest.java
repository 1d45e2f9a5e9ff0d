/*
 * Checks SoundManager's asset playback after launch, relying on AppHost's media info so that
 * MediaPlayer can open tone.wav.
 */
package com.lorsalin.sudoku;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundManagerTest extends AppHost {
    @Test
    public void soundsPlayFromTheAssetsAndStop() {
        launch();
        SoundManager.playSound("missing.wav", false);
        // A missing asset is logged, not thrown.
        assertTrue(logged("sound 'missing.wav' not found"));
        SoundManager.playSound("tone.wav", true);
        SoundManager.stopSound("tone.wav");
        assertFalse(logged("isn't playing"));
        SoundManager.stopSound("tone.wav");
        // Stopping the same sound a second time finds it not playing and logs that.
        assertTrue(logged("sound 'tone.wav' isn't playing"));
    }

    @Test
    public void musicStoppedOnPurposeStaysStoppedAfterResume() {
        launch();
        SoundManager.playMusic("tone.wav", true);
        assertTrue(SoundManager.mediaPlayer.isPlaying());
        assertTrue(SoundManager.mediaPlayer.isLooping());
        SoundManager.stopMusic();
        // Music stopped on purpose must stay stopped across pause and resume, whereas in
        // MyActivityTest resume restarts music that was still playing.
        controller.pause().resume();
        assertFalse(SoundManager.mediaPlayer.isPlaying());
    }
}
