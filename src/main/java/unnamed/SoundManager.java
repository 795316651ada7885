package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.util.HashMap;

/**
 * Plays one-shot effects plus one looping sound whose rate and volume follow the player boat's
 * speed.
 */
public final class SoundManager {
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds;
	private Context context;
	private AudioManager audioManager;
	private float lastSpeed = 0.0f;
	private int streamId = 0;
	private boolean playing = false;
	private boolean paused = false;
	
	public SoundManager(Context context) {
		this.context = context;
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<>();
		audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	private synchronized void pauseSound() {
		if(streamId != 0) {
			soundPool.pause(streamId);
			// playing stays true while paused, so updateSound resumes this stream instead of
			// starting a second one.
			playing = true;
			paused = true;
		}
	}
	
	private synchronized void resumeSound() {
		if(streamId != 0) {
			soundPool.resume(streamId);
			playing = true;
			paused = false;
		}
	}
	
	public final synchronized void updateSound() {
		// Checks in priority order: sound off stops, a halted game loop pauses, a muted loop
		// stops.
		if(!MainActivity.soundOn) {
			stopSound();
		} else if(!MainActivity.gameLoopRunning) {
			pauseSound();
		} else if(MainActivity.muteLoopSound) {
			stopSound();
		} else { // game running
			// Skips updating while speed has moved less than 0.1 since the last applied value.
			if(Math.abs(MainActivity.playerBoat.speed - lastSpeed) < 0.1f && playing & !paused) return;
			
			lastSpeed = MainActivity.playerBoat.speed;
			// At half of maxSpeed this gives rate 1.0 and volume 0.5. Rate is clamped to 0.5..2.0,
			// the range SoundPool accepts.
			float rate = 2.0f * Math.abs(MainActivity.playerBoat.speed) / MainActivity.playerBoat.type.maxSpeed;
			if(rate < 0.5f) rate = 0.5f;
			if(rate > 2.0f) rate = 2.0f;
			float vol = Math.abs(MainActivity.playerBoat.speed) / MainActivity.playerBoat.type.maxSpeed;
			if(vol < 0.0f) vol = 0.0f;
			if(vol > 1.0f) vol = 1.0f;
			// Scaled by device music volume, e.g. 5 of 15 gives a third.
			vol *= (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if(vol >= 1.0f) vol = 0.99f;
			if(playing) {
				if(paused) resumeSound();
				soundPool.setVolume(streamId, vol, vol);
				soundPool.setRate(streamId, rate);
			} else {
				// Loops forever (-1) at priority 100. A zero streamId means play failed, so the
				// flags stay unset and the next call retries.
				streamId = soundPool.play(soundIds.get(7), vol, vol, 100, -1, rate);
				if(streamId != 0) {
					playing = true;
					paused = false;
				}
			}
		}
	}

    /**
     * Plays the appropriate sound according to the passed in soundId
     * index and volume level
     *
     * @param id
     * @param v
     */
    public final void playSound(int id, float v) {
		if(!MainActivity.soundOn || v == 0f) return;
		v *= (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if(v >= 1.0f) v = 0.99f;
        soundPool.play(soundIds.get(id), v, v, 1, 0, 1.0f);
    }
    
    /**
     * Loads a sound
     *
     * @param id
     * @param resId
     */
    public final void loadSound(int id, int resId) {
        // SoundPool loads asynchronously; playing before loading finishes gives no sound.
        soundIds.put(id, soundPool.load(context, resId, 1));
    }

    public final synchronized void stopSound() {
    	if(streamId != 0) {
	    	soundPool.stop(streamId);
	    	// Zero marks no active stream, so the next update starts a new one.
	    	streamId = 0;
	    	playing = false;
			paused = false;
    	}
    }
    
}
