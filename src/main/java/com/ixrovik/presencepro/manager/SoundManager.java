/*
 * Plays short audio clips from app assets or URIs on one background thread, either at once or one
 * after another. enqueueSound and playSound post work to a worker Handler. queueSound starts a
 * clip when nothing is current and otherwise holds it in pendingPlayers, and each queued clip's
 * completion listener starts the next. startSound plays on top of whatever is current, at lower
 * volume when something is. stopSound empties the worker's pending work, releases waiting players
 * and stops the current one. Building the singleton raises the music and alarm stream volumes to
 * their maximum and starts the worker thread.
 */
package com.ixrovik.presencepro.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.util.Logger;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class SoundManager {
    private static final String TAG=SoundManager.class.getSimpleName();

    //singleton instance
    private static SoundManager instance=null;

    private MediaPlayer currentPlayer;
    private MediaPlayer alarmPlayer;
    private Queue<MediaPlayer> pendingPlayers=new LinkedList<MediaPlayer>();
    /**
     * Static although it is set from the instance. It is created once, together with the thread in
     * initThread, and every post and stopSound go through it.
     */
    private static Handler workerHandler;
    private HandlerThread soundThread;

    private boolean paused=false;
    private boolean alarmActive=false;
    private int alarmCount=0;
    private int pendingCount=0;

    private long lastTimestamp=0;

    private static boolean silenceBeeps=false;
    private static boolean soundEnabled=true;

    public Runnable stopRunnable=new Runnable(){
        public void run(){
            stopSound(null);
        }
    };

    /**
     * Queues the alarm clip alarmCount times and sleeps 300 ms after each queue call, which blocks
     * the thread that runs it; with a count of 3 that is about 900 ms.
     */
    public Runnable alarmRunnable=new Runnable(){
        public void run(){
            for(int x=0;x<alarmCount;x++){
                enqueueSound("voices/moss_alarm.mp3");
                SystemClock.sleep(300);
            }
        }
    };


    /**
     * Constructor
     */
    private SoundManager(){
        initVolumes();
    }


    /**
     * SoundManager.getInstance()
     * Ensures Singleton of the class/object.
     */
    public static SoundManager getInstance(){
        synchronized (SoundManager.class){
            if(instance==null)
            {
                instance=new SoundManager();
            }
        }
        return instance;
    }


    /**
     * initVolumes()
     * One time operation to turn system volume up.
     */
    private void initVolumes(){
        // Make sure our volume is turned up to max!
        AudioManager am=(AudioManager)PPApp.appContext.getSystemService(Context.AUDIO_SERVICE);
        // Raises the device-wide music and alarm volumes, not only this app's. Flags of 0 change
        // the volume without showing UI or playing a feedback sound.
        int maxVolumeMusic=am.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
        int maxVolumeAlarm=am.getStreamMaxVolume (AudioManager.STREAM_ALARM);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolumeMusic, 0);
        am.setStreamVolume(AudioManager.STREAM_ALARM, maxVolumeAlarm, 0);
        initThread();
    }


    /**
     * initThread()
     * Create the worker thread that all background
     * audio should be played through.
     */
    private void initThread(){
        // The guard keeps a single worker thread even if called again; enqueueSound and playSound
        // do nothing while the thread is null.
        if(soundThread==null)
        {
            soundThread=new HandlerThread("PPKeypadSoundManager");
            soundThread.start();
            workerHandler=new Handler(soundThread.getLooper());
        }
    }


	/**
	 * playNextInQueue()
	 * Check the current queue of sounds and process the
	 * next one.
	 */
	private void playNextInQueue(){
		// The completion listener of the finished clip calls this. Taking the head keeps clips in
		// the order they were queued, and an empty queue clears currentPlayer so the next
		// queueSound starts at once.
		if(pendingPlayers.size()>0){
			currentPlayer=pendingPlayers.poll();
			currentPlayer.start();
		}
		else{
            currentPlayer=null;
        }
	}


	/**
	 * startSound(String)
	 * Play a sound right away. If another sound is
	 * currently playing, this one plays at a lower volume.
	 */
    private void startSound(String soundfile){
        AssetFileDescriptor afd=null;
        MediaPlayer mp=null;
        try{
            // Going to make sure no beep!
            if(soundEnabled && (!silenceBeeps || !soundfile.contains("beep"))){
                boolean islocal=true;
                // A path containing "//", as in a scheme-qualified URI, is played by URI; anything
                // else, such as "voices/moss_alarm.mp3", is opened from the app assets.
                if(soundfile.contains("//")){
                    islocal=false;
                }
                else{
                    afd=PPApp.appContext.getAssets().openFd(soundfile);
                }
                mp=new MediaPlayer();
                if(islocal){
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // The player takes the data source during setDataSource, so the descriptor is
                    // closed right after and set to null so the error path does not close it
                    // again.
                    afd.close();
                    afd=null;
                }
                else{
                    mp.setDataSource(PPApp.appContext, Uri.parse(soundfile));
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                // This player is never stored, so the listener is the only place it is released,
                // and it leaves currentPlayer and the queue alone.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    public void onCompletion(MediaPlayer mp){
                        mp.stop();
                        mp.reset();
                        mp.release();
                    }
                });
                mp.prepare();
                // Drops to 20% volume when a queued clip is current so the overlay does not drown
                // it; otherwise it plays at full volume.
                if(currentPlayer!=null){
                    mp.setVolume(0.2f, 0.2f);
                }
                else{
                    mp.setVolume(1.0f, 1.0f);
                }
                mp.setLooping(false);
                mp.start();
            }
        }
        catch(IOException e){
            if(mp!=null){
                mp.release();
            }
            if(afd!=null){
                try{
                    afd.close();
                }
                catch(IOException ignored){
                }
            }
            e.printStackTrace();
            String msg=e.getLocalizedMessage();
            Logger.logError(TAG, msg);
        }
    }


	/**
	 * queueSound(String)
	 * Prepare a sound for playback. If no sounds are
	 * currently playing, start this one immediately.
	 * Otherwise, add it to the queue.
	 */
    private void queueSound(String soundfile){
        AssetFileDescriptor afd=null;
        MediaPlayer mp=null;
        try{
            // Check to see if we're set to completely eliminate Beeps
            if(soundEnabled && (!silenceBeeps || !soundfile.contains("beep"))){

                boolean islocal=true;
                if(soundfile.contains("//")){
                    islocal=false;
                }
                else{
                    afd=PPApp.appContext.getAssets().openFd(soundfile);
                }

                mp=new MediaPlayer();

                if(islocal){
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    afd=null;
                }
                else{
                    mp.setDataSource(PPApp.appContext, Uri.parse(soundfile));
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                // The next pending clip starts before this one is released, so queued clips play
                // back to back.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    public void onCompletion(MediaPlayer mp){
                        playNextInQueue();
                        mp.stop();
                        mp.reset();
                        mp.release();
                    }
                });

                // prepare is synchronous, so a slow URI holds up the worker thread and every sound
                // posted after it.
                mp.prepare();
                mp.setVolume(1.0f, 1.0f);
                mp.setLooping(false);

                // A clip becomes current only when nothing is current; otherwise it waits in the
                // queue.
                if(currentPlayer!=null){
                    pendingPlayers.add(mp);
                }
                else{
                    currentPlayer=mp;
                    mp.start();
                }
            }
        }
        catch(IOException e){
            // On failure, the half-built player and any open descriptor are released and the error
            // is logged; nothing is queued or started.
            if(mp!=null){
                mp.release();
            }
            if(afd!=null){
                try{
                    afd.close();
                }
                catch(IOException ignored){
                }
            }
            e.printStackTrace();
            String msg=e.getLocalizedMessage();
            Logger.logError(TAG, msg);
        }
    }


	/**
	 * enqueueSound(final String)
	 * Post the sound to the worker thread, which
	 * queues it for playback.
	 */
    public void enqueueSound(final String soundfile){
        // Posting to the worker keeps queue changes on one thread; calls made while the thread is
        // missing are dropped.
        if(soundThread!=null){
            Runnable mediaRunnable=new Runnable(){
                public void run(){
                    queueSound(soundfile);
                }
            };
            workerHandler.post(mediaRunnable);
        }
    }


    /**
     * playSound(String)
     * Post the sound to the worker thread to play it.
     */
    public void playSound(final String soundfile){
        // Posts the same way as enqueueSound, but the clip skips the queue and plays at once.
        if(soundThread!=null){
            Runnable mediaRunnable=new Runnable(){
                public void run(){
                    startSound(soundfile);
                }
            };
            workerHandler.post(mediaRunnable);
        }
    }


	/**
	 * stopSound(Context)
	 * Halt playback of the current MediaPlayer.
	 */
    public void stopSound(Context context){
        alarmActive=false;
        // Removing every posted runnable first keeps clips that were requested but not yet
        // prepared from starting after the stop.
        workerHandler.removeCallbacksAndMessages(null);
        for(MediaPlayer pending : pendingPlayers){
            pending.release();
        }
        pendingPlayers.clear();
        try{
            // Only a player that is still playing is stopped and released; currentPlayer is
            // cleared afterwards either way, so the next queued clip starts fresh.
            if(currentPlayer!=null && currentPlayer.isPlaying()){
                currentPlayer.stop();
                currentPlayer.reset();
                currentPlayer.release();
            }
            if(alarmPlayer!=null && alarmPlayer.isPlaying()){
                alarmPlayer.stop();
                alarmPlayer.reset();
                alarmPlayer.release();
            }
        }
        catch(Exception e){
            // Any error while stopping is logged and the reference dropped, so later calls do not
            // touch a player in an unknown state.
            currentPlayer=null;
            Logger.logError(TAG, "ERROR STOPPING SOUND!!!");
        }
        currentPlayer=null;
    }



}
