// Stand-in for the handset's Nokia UI API: a tone is handed on to the host's Manager.playTone;
// a tune stands in for the handset's ringtone player, held but not decoded or played.
package com.nokia.mid.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class Sound {

    private int freq;
    private long duration;
    private byte[] data;
    private int gain = 255;

    public Sound(int freq, long duration) {
        this.freq = freq;
        this.duration = duration;
    }

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    // The stand-in's state never changes while it plays, so it has nothing to tell a listener.
    public void setSoundListener(SoundListener listener) {
    }

    // A tone handed on to the host holds nothing of it afterwards, so there is nothing to free.
    public void release() {
    }

    /**
     * The loop count is ignored: a tone plays once, where Nokia's Sound repeats it loop times.
     */
    public void play(int loop) {
        if (data != null) {
            return;
        }
        // The MIDI note nearest the frequency: 69 is 440 Hz, 12 notes an octave.
        int note = (int) Math.round(69 + 12 * Math.log(freq / 440.0) / Math.log(2));
        try {
            Manager.playTone(note, (int) duration, gain * 100 / 255);
        } catch (MediaException ex) {
        }
    }
}
