// Stand-in for the handset's Nokia UI API: only what the game calls.
package com.nokia.mid.sound;

public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
