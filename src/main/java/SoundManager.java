/*
 * Plays the game's sound effects and vibration through the device Sound and DeviceControl classes.
 * Tunes are kept as byte arrays and played on one shared Sound object, which is created on first
 * use and reloaded for each tune. The short high and low beeps each use a fresh Sound that
 * replaces the previous one.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

class SoundManager implements SoundListener {
    
    private Sound player=null;
    private Sound tone;
    /**
     * Static, so this flag is shared by all SoundManager instances.
     */
    public static boolean vibrationEnabled = true;
    
    /**
     * Playback events are received but not acted on.
     */
    public void soundStateChanged(Sound sound, int event) {
    }
    
  private static final byte[] gameOverTune = new byte[] { 2, 74, 58, 64, 4,
      0, 75, 0, -125, 52, 53, 67, 84, 49, 67, 84, 0 };
  
  private static final byte[] bonusTune = new byte[] { 2, 74, 58, 64, 4, 1,
      -1, 40, 73, 4, 16, 73, 4, 16, 65, -124, -104, 85, -123, -40, 101, 0 };
  
  private static final byte[] matchTune = new byte[] { 2, 74, 58, 64, 4, 1,
      -1, 34, -94, 48, 73, -120, -116, 9, -64 };
  
  private static final byte[] titleTune = new byte[] { 2, 74, 58, 64, 4, 0,
      49, 30, -125, 21, 32, -61, 21, 33, 67, 8, 53, 82, 12, 53, 82, 20, 52,
      -125, 16, 49, 3, 16, 53, 82, 12, 57, 20, -111, -127, 6, 16, -126,
      -120, -64, 0 };   
  
  
  
  /**
   * Any exception during loading or playback is caught and dropped, so the caller carries on
   * without sound.
   */
  private void playTune(byte[] tuneData, int loops) {
      try {
          if (player == null) {
              // Format 1 is the tone-sequence format, and gain 250 is set only when the object is
              // first made.
              player = new Sound(tuneData, 1);
              player.setSoundListener(this);
              player.setGain(250);
          }
          player.init(tuneData, 1);
          player.play(loops);
      } catch (Exception ex) {
          
      }
  }
  
  public SoundManager() {
  }    
    
    public void playHighTone(){
        // A new Sound is made per call with a frequency and duration, and the last one is
        // released; 1500 here is a higher pitch than the 800 of playLowTone.
        if (tone != null) tone.release();
        tone = new Sound(1500, 100);
        try{
        tone.play(1);}catch (IllegalArgumentException ex) {}
    }
    
    public void playLowTone(){
        if (tone != null) tone.release();
        // Same pattern as playHighTone, but at 800 Hz for 600 ms, so the tone is lower and longer.
        tone = new Sound(800, 600);
        try{
        tone.play(1);}catch (IllegalArgumentException ex) {}
    }
    
    public void playGameOver(){
      System.out.println("play gameover sound");
          playTune(gameOverTune, 1);
    }    
    
    public void playTitle(){
      playTune(titleTune, 1);
        System.out.println("play title sound");
    }    
    
    public void playBonus(){
      playTune(bonusTune, 1);
    }   
    
    public void playMatch(){
    playTune(matchTune, 1);
    }

  public void vibrate() {
    if (vibrationEnabled)
      DeviceControl.startVibra(20, 300);
  }   
    
}
