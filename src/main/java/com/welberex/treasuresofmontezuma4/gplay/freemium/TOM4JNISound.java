/*
 * Plays named sounds for native callers through static methods keyed by a sound name in one shared
 * table. Each load picks a backend by byte size: files over 100000 bytes get their own prepared
 * MediaPlayer, and smaller ones are loaded into one shared SoundPool of up to 32 streams.
 * MediaPlayer sounds start asynchronously: a play call seeks to 0, and onSeekComplete starts
 * playback if waitForSeek is still set. SoundPool sounds are only flagged through waitForPlay; a
 * background thread started when the class initializes polls the table every 10 ms and issues the
 * actual play. A name must be loaded before any other call on it has an effect.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ConcurrentHashMap;

public class TOM4JNISound implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, Runnable 
{
	private boolean isFromApk;		//file source				
	private String file;			//file name
	private MediaPlayer mp = null;
	private float duration;			//duration of loaded sound in seconds (0.f if it is short sound)			
	private boolean looped = false; //indicate loop state
	private int soundID = -1;
	/**
	 * SoundPool stream of the current playback, set by the polling thread and -1 when there is
	 * none; volatile because caller threads read and stop it.
	 */
	private volatile int streamID = -1;
	/**
	 * Volatile because the polling thread reads it when it starts a stream.
	 */
	private volatile float volume;
	private long fileLength;
	/**
	 * True from a play request until the seek to 0 completes or a stop, resume or release clears
	 * it; isPlaying counts this window as playing.
	 */
	private boolean waitForSeek;
	/**
	 * Request flag for SoundPool sounds: callers set it, and the polling thread plays the sound
	 * and clears it.
	 */
	private volatile boolean waitForPlay;
	private final static String TAG = "tom4 sound";
	/**
	 * Checked on each pass of the polling loop; setting it false lets the thread end after its
	 * current pass.
	 */
	public static boolean runSoundPoolThread = true;
	
    /**
     * Static fields initialize in textual order, so this pool and the table exist before the
     * static block below starts the polling thread.
     */
    private static SoundPool sp = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
    /**
     * A concurrent map because the polling thread iterates over it while caller threads add and
     * remove entries.
     */
    private static ConcurrentHashMap<String, TOM4JNISound> soundTable = new ConcurrentHashMap<String, TOM4JNISound>();
    /**
     * Expansion archive opened on the first loadSoundApkX call and reused after that.
     */
    private static ZipResourceFile zipFile = null;	

    //--------------------------------------------------------------------------------------------------
    public static float getCurrentTime(String soundName)
    {
    	// Position in seconds, e.g. 2500 ms gives 2.5; unknown names and SoundPool sounds report
    	// 0.
    	float res = 0.f;
		if (soundTable.get(soundName) != null) {
			TOM4JNISound sound = soundTable.get(soundName);
			if (sound.mp != null) {					
				res = sound.mp.getCurrentPosition() / 1000.f;
			}
		}
    	return res;
    }
    //--------------------------------------------------------------------------------------------------
    public static float getDuration(String soundName)
    {
    	// MediaPlayer sounds return their length in seconds; SoundPool sounds and unknown names
    	// return 0.
    	return (soundTable.get(soundName) == null ? 0.f : soundTable.get(soundName).duration);    			
    }
    //--------------------------------------------------------------------------------------------------
    public static boolean isPlaying(String soundName)
    {
		boolean res = false;
		if (soundTable.get(soundName) != null) {
			TOM4JNISound sound = soundTable.get(soundName);
			if (sound.mp != null) {					
				// SoundPool sounds always report false because they have no MediaPlayer.
				res = sound.mp.isPlaying() || sound.waitForSeek;
			}
		}    	
		return res;
    }
    

    
    //--------------------------------------------------------------------------------------------------
    public static void loadSoundApk(String strFileName, String soundName)
    {
    	// A name already in the table is kept and the call does nothing, even if strFileName
    	// differs.
    	if (soundTable.get(soundName) == null) {     		
    		try {        		
        		TOM4JNISound sound = new TOM4JNISound();
        		sound.isFromApk = true;
        		sound.file = strFileName;
        		sound.volume = 1.f;
        		sound.waitForSeek = false;
        		
        		// openNonAssetFd reads a file packaged in the APK outside the asset folder; any
        		// failure lands in the catch and nothing is stored.
        		AssetFileDescriptor afd = TOM4JNIActivity.instance.getAssets().openNonAssetFd(sound.file);	        		
        		sound.fileLength = afd.getLength();
	        	// The size in bytes chooses the backend: a file over 100000 bytes streams through
	        	// a MediaPlayer, and anything else goes into the SoundPool.
	        	if (sound.fileLength > 100000)	{ 	//long sound 
			 		sound.mp = new MediaPlayer();
			 		sound.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			 		sound.mp.setOnPreparedListener(sound);
			 		sound.mp.setOnErrorListener(sound);
			 		sound.mp.setOnSeekCompleteListener(sound);
			 		sound.mp.setOnCompletionListener(sound);
			 		// A synchronous prepare, so getDuration is valid on the next line and later
			 		// play calls only need a seek.
			 		sound.mp.prepare();				 		
			 		sound.duration = sound.mp.getDuration() / 1000.f;
		        } else {					 		//short sound
		        	// The returned ID is what the polling thread later passes to SoundPool.play.
		        	sound.soundID = sp.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1); 	
		        	sound.duration = 0.f;
		        }
		        afd.close();
		        // Stored only after every step succeeded, so a failed load leaves the name free
		        // for another attempt.
		        soundTable.put(soundName, sound);
    		} catch (Exception e) {
    			Log.e(TAG, e.toString() + " Fail to open " + strFileName);	
    		}
	    }    	
    }
    //--------------------------------------------------------------------------------------------------
    public static void loadSoundApkX(String strFileName, String soundName)
    {
    	// Same flow as loadSoundApk, but the file is read from the expansion archive at
    	// TOM4JNILib.getAPKXPath().
    	if (soundTable.get(soundName) == null) {     		
    		try {        		
        		TOM4JNISound sound = new TOM4JNISound();
        		sound.isFromApk = true;
        		sound.file = strFileName;
        		sound.volume = 1.f;
        		sound.waitForSeek = false;
        			
        		if (zipFile == null) {
					zipFile = new ZipResourceFile(TOM4JNILib.getAPKXPath());					
        		}
        			
				AssetFileDescriptor afd = zipFile.getAssetFileDescriptor(sound.file);
				sound.fileLength = afd.getLength();	        		
			 		
				if (sound.fileLength > 100000) { //long sound 
					sound.mp = new MediaPlayer();
					sound.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					sound.mp.setOnPreparedListener(sound);
					sound.mp.setOnErrorListener(sound);
					sound.mp.setOnSeekCompleteListener(sound);
					sound.mp.setOnCompletionListener(sound);
					sound.mp.prepare();				 		
					sound.duration = sound.mp.getDuration() / 1000.f;
				} else { //short sound
					sound.soundID = sp.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1); 	
					sound.duration = 0.f;
				}
				afd.close();
				soundTable.put(soundName, sound);
    		} catch (Exception e) {
    			Log.e(TAG, e.toString() + " Fail to open " + strFileName);	
    		}
    	}    	
    }
    //--------------------------------------------------------------------------------------------------
    public static void loadSoundFile(String strFileName, String soundName)
    {
    	if (soundTable.get(soundName) == null) {
    		try {    		
	        	TOM4JNISound sound = new TOM4JNISound();
		 		// With isFromApk false, onError reopens the file by path instead of through the
		 		// APK.
		 		sound.isFromApk = false;
		 		sound.file = strFileName;
		 		sound.volume = 1.f;
		 		// A missing file gives length 0 here; the FileInputStream constructor then throws,
		 		// and the load is logged and skipped.
		 		sound.fileLength = new File(sound.file).length();
		 		FileInputStream fis = new FileInputStream(sound.file);
		 		
		 		if (sound.fileLength > 100000)	{ //long sound
			 		sound.mp = new MediaPlayer();
			 		// Reads the whole file from offset 0, using the length measured above.
			 		sound.mp.setDataSource(fis.getFD(), 0, sound.fileLength);
			 		sound.mp.setOnPreparedListener(sound);
			 		sound.mp.setOnErrorListener(sound);
			 		sound.mp.setOnSeekCompleteListener(sound);
			 		sound.mp.setOnCompletionListener(sound);
			 		sound.mp.prepare();				 		
			 		sound.duration = sound.mp.getDuration() / 1000.f;
		        } else {					 		//short sound
		        	sound.soundID = sp.load(fis.getFD(), 0, sound.fileLength, 1); 	
		        	sound.duration = 0.f;
		        }
		        fis.close();
		        soundTable.put(soundName, sound);
    		} catch (Exception e) {
    			Log.e(TAG, e.toString() + " Fail to open " + strFileName);	
    		}
    	}    	
    }
    //--------------------------------------------------------------------------------------------------
    public static void playMusic(String soundName, int looped)
    {
		if (soundTable.get(soundName) != null) {
		 	TOM4JNISound sound = soundTable.get(soundName);
	    	// Stored so that the polling thread and onSeekComplete use the new loop state.
	    	sound.looped = (looped != 0);
		 	// A SoundPool sound is only flagged here; the polling thread restarts it within about
		 	// 10 ms.
		 	if (sound.soundID >= 0) {
		 		if (!sound.waitForPlay) {
		 			sound.waitForPlay = true;
		 		}
		 	}
		 	if (sound.mp != null) {
		 		// Playback starts in onSeekComplete once the seek to 0 finishes, so play always
		 		// restarts from the beginning.
		 		sound.waitForSeek = true;
		 	 	sound.mp.setLooping(sound.looped);
		 	 	sound.mp.seekTo(0);
		 	 	sound.mp.setVolume(sound.volume, sound.volume);
		 	}
		}
    }
    //--------------------------------------------------------------------------------------------------
    public static void playSfx(String soundName, int looped)
    {
    	// Unlike playMusic, this method does not read the looped argument; the looped flag stored
    	// by an earlier playMusic or resumeMusic call applies.
    	if (soundTable.get(soundName) != null) {
           	TOM4JNISound sound = soundTable.get(soundName);
		 	if (sound.soundID >= 0) {
		 		if (!sound.waitForPlay) {
		 			sound.waitForPlay = true;
		 		}
		 	}
		 	if (sound.mp != null) {
		 		sound.waitForSeek = true;
		 	 	sound.mp.setLooping(sound.looped);
		 	 	sound.mp.seekTo(0); 
		 	 	sound.mp.setVolume(sound.volume, sound.volume);
		 	}
        }
    }
    //--------------------------------------------------------------------------------------------------
    public static void releaseSound(String soundName)
    {
		if (soundTable.get(soundName) != null) {
		 	TOM4JNISound sound = soundTable.get(soundName);
		 	// Only MediaPlayer sounds are released and removed from the table; this call leaves
		 	// SoundPool entries as they are.
		 	if (sound.mp != null) {
		 		sound.mp.release();	
		 		sound.mp = null;
		 		sound.waitForSeek = false;
		 		soundTable.remove(soundName);		 				 				 		
		 	}
		}
    }
    //--------------------------------------------------------------------------------------------------
    public static void resumeMusic(String soundName, int looped)
    {    	
		if (soundTable.get(soundName) != null) {			
			TOM4JNISound sound = soundTable.get(soundName);
			sound.looped = (looped != 0);
			if (sound.soundID >= 0) {
				// For SoundPool sounds, resuming is a fresh play from the start, because the
				// polling thread stops any old stream and plays again.
				sound.waitForPlay = true;						
		 	}
		 	if (sound.mp != null) {
		 		sound.mp.setLooping(sound.looped);
		 	 	// start continues from the position where stopMusic paused; clearing waitForSeek
		 	 	// keeps a pending seek completion from calling start a second time.
		 	 	sound.mp.start();
		 	 	sound.waitForSeek = false;
		 	 	
		 	 	sound.mp.setVolume(sound.volume, sound.volume);
		 	}
		}
    }
    //--------------------------------------------------------------------------------------------------
    public static void resumeSfx(String soundName, int looped)
    {
		// As in playSfx, the looped argument is not read and the stored flag is used.
		if (soundTable.get(soundName) != null) {
		 	TOM4JNISound sound = soundTable.get(soundName);
		 	if (sound.soundID >= 0) {
		 		sound.waitForPlay = true;		 		
		 	}		 	
		 	if (sound.mp != null) {
		 		sound.mp.setLooping(sound.looped);
		 	 	sound.mp.start();
		 	 	sound.waitForSeek = false;
		 	 	
		 	 	sound.mp.setVolume(sound.volume, sound.volume);
		 	}
		}
    }
    //--------------------------------------------------------------------------------------------------
    public static void setMusicVolume(String soundName, float volume)
    {
		if (soundTable.get(soundName) != null) {
		 	TOM4JNISound sound = soundTable.get(soundName);
		 	// Does nothing when the value is unchanged; a new value is stored for the next play
		 	// and applied at once to a live SoundPool stream or MediaPlayer.
		 	if (sound.volume != volume) {
			 	sound.volume = volume;
			 	if (sound.streamID >= 0) {
			 		sp.setVolume(sound.streamID, volume, volume);
			 	} 			 					 	
			 	if (sound.mp != null) {
			 	 	sound.mp.setVolume(volume, volume);  				 	 				 	 				 	
			 	}
		 	}
		}
    }
    //--------------------------------------------------------------------------------------------------
    public static void setSfxVolume(String soundName, float volume)
    {
		if (soundTable.get(soundName) != null) {
		 	TOM4JNISound sound = soundTable.get(soundName);
		 	if (sound.volume != volume) {
			 	sound.volume = volume;
			 	if (sound.streamID >= 0) {		 		
			 		sp.setVolume(sound.streamID, volume, volume);
			 	} 			 					 	
			 	if (sound.mp != null) {
			 	 	sound.mp.setVolume(volume, volume);
			 	}		 	
		 	}
		}
    }
    //--------------------------------------------------------------------------------------------------
    public static void stopMusic(String soundName)
    {
		if (soundTable.get(soundName) != null) {
		 	TOM4JNISound sound = soundTable.get(soundName);
		 	// Clearing the request first drops any play the polling thread has not yet issued.
		 	sound.waitForPlay = false;
		 	if (sound.streamID >= 0) {
		 		sp.stop(sound.streamID);
		 		sound.streamID = -1;
		 	}
		 	if (sound.mp != null) {
		 		if (sound.mp.isPlaying()) {
		 			// Paused instead of stopped, so the prepared player stays usable by play
		 			// (seek, then start) and by resume (start).
		 			sound.mp.pause();	 		
		 		}
		 		// Cleared so that a seek still in progress from a play call does not start
		 		// playback in onSeekComplete.
		 		sound.waitForSeek = false;
		 	}
		}
    }
    //--------------------------------------------------------------------------------------------------
    public static void stopSfx(String soundName)
    {
		if (soundTable.get(soundName) != null) {
		 	TOM4JNISound sound = soundTable.get(soundName);
		 	sound.waitForPlay = false;
		 	if (sound.streamID >= 0) {
		 		sp.stop(sound.streamID);
		 		sound.streamID = -1;
		 	}
		 	if (sound.mp != null) {
		 		if (sound.mp.isPlaying()) {
		 			sound.mp.pause();		 		
		 		}
		 		sound.waitForSeek = false;
		 	}
		}
    }
    //-------------------------------------------------------
    @Override
	public void onCompletion(MediaPlayer mp) {
	}
	//-------------------------------------------------------
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "onError what=" + what + " extra=" + extra);
		// any error other than an unknown one: reopen the source and prepare again
		if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
        	try {        		
	        	if (isFromApk) {		                 		                 		
					// reset returns the player to its idle state, which setDataSource requires.
					mp.reset();
	        		AssetFileDescriptor afd = TOM4JNIActivity.instance.getAssets().openNonAssetFd(file);
			 		mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			 		afd.close();
					// An asynchronous prepare, so the listener returns quickly; the player is
					// playable again only once preparing ends.
					mp.prepareAsync();
					mp.setLooping(looped);
	        	} else {
	        		mp.reset();
					FileInputStream fis = new FileInputStream(file);
					mp.setDataSource(fis.getFD(), 0, fileLength);
					fis.close();
	        		mp.prepareAsync();			 					 		
			 		mp.setLooping(looped);		        		
	        	}
        	} catch (Exception e) {
    			Log.e(TAG, e.toString() + " onError");	
    			return false;
    		}
			// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
			// for it; returning false, for unknown errors or a failed reopen, lets MediaPlayer
			// call it.
			return true;
        }
		return false;
	}
	//-------------------------------------------------------
	@Override
	public void onPrepared(MediaPlayer mp) {

	}
	//-------------------------------------------------------
	@Override
	public void onSeekComplete(MediaPlayer mp) {	
		 // Reapplies the stored loop state in case it changed after the seek was issued.
		 mp.setLooping(looped);
		 // Every play call ends here: the seek to 0 completes, then playback starts, unless a stop
		 // or release came first.
		 if (waitForSeek) {
		 	mp.start();
		 }
		 waitForSeek = false;
	}
	//-------------------------------------------------------
	private static TOM4JNISound threadHolder = new TOM4JNISound();
	
	static {
        // Started once, when the class is first initialized.
        Thread t = new Thread(threadHolder);
        t.start();
    }

	@Override
	public void run() {	
		while (runSoundPoolThread) {
			for (TOM4JNISound sound : soundTable.values()) {
				if (sound.waitForPlay) {				
					// Stopping the previous stream first keeps at most one stream per sound, so a
					// repeated play restarts the sound instead of overlapping it.
					if (sound.streamID >= 0) {				
						sp.stop(sound.streamID);				
					}	
					// Priority 1 and rate 1.0; a loop value of -1 repeats without end and 0 plays
					// once. The returned stream ID is kept for volume changes and stop.
					sound.streamID = sp.play(sound.soundID, sound.volume, sound.volume, 1, (sound.looped?-1:0), 1.f);
					// Cleared after the play call, so each request is served once.
					sound.waitForPlay = false;
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
	}
}
