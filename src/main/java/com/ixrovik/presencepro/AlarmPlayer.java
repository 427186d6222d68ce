/*
 * Plays a bundled alarm sound through a SoundPool at full notification volume and reports
 * completion to an AlarmActionCallback. The constructor loads the sound. Only when loading
 * finishes does the load listener call setTimes, which maps the times code to stop, an endless
 * loop or a finite loop count and starts playback. Each play also arms a one-shot Timer that fires
 * the callback after a delay picked by the same code, and release frees the pool and fires the
 * callback once more.
 */
package com.ixrovik.presencepro;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.ixrovik.presencepro.alarms.AlarmActionCallback;
import com.ixrovik.presencepro.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmPlayer {

    @SuppressWarnings("unused")
    private static final String TAG = AlarmPlayer.class.getSimpleName();
    private SoundPool soundPool = null;
    private int soundId = 0;
    private int streamId = 0;
    private Context context = null;
    private AlarmActionCallback callback = null;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private int times = 0;

    /**
     * this.times is assigned after initSound, but the load listener captures the parameter, so the
     * first playback still uses the caller's code.
     */
    public AlarmPlayer(Context context, int times, AlarmActionCallback cb) {
        callback = cb;
        this.context = context;
        initSound(times);
        this.times = times;
    }

    /**
     * Codes: 0 stops, 1 loops forever (SoundPool loop -1), and larger values become a finite loop
     * count, where SoundPool plays loop+1 times. From Lollipop up the count is times-2, so times 3
     * gives loop 1 and two plays; below Lollipop it is times-1, so times 3 gives loop 2 and three
     * plays.
     */
    public void setTimes(int times) {
        this.times = times;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.times == 0) {  //end
                stopSound();
            } else if (this.times == 1) {  //repeat
                playSound(-1);
            } else {
                playSound(this.times - 2);
            }

        } else {
            if (this.times == 0) {  //end
                stopSound();
            } else if (this.times == 1) {  //repeat
                playSound(-1);
            } else {
                playSound(this.times - 1);
            }

        }
    }

    private void initSound(final int times) {
        AudioManager mAudioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Raises the notification stream to its maximum before the pool is built; flags 0 means no
        // volume UI is shown.
        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes).build();
            soundId = soundPool.load(context, R.raw.alarm, 1);
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 1);
            soundId = soundPool.load(context, R.raw.alarm, 1);
        }

        // Playing before the sample has loaded would not work, so the first setTimes call waits
        // for this listener.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                Logger.logDebug(TAG, "ALARM ALARM: SoundPool initialize complete set ALARM");
                setTimes(times);
            }
        });
    }

    //alarm play start
    public void playSound(int loop) {
        if (soundPool != null) {
            // The returned stream id is kept so stopSound can stop this stream, and every play
            // re-arms the auto-stop timer with the delay for the current times value.
            streamId = soundPool.play(soundId, 1, 1, 1, loop, 1.0f);
            scheduleAutoStop(delayForTimes(times));
            Logger.logDebug(TAG, "ALARM: Play Sound");
        }
    }

    //alarm play stop
    public void stopSound() {
        if (soundPool != null) {
            soundPool.stop(streamId);
            Logger.logDebug(TAG, "ALARM: Play Stop");
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            if (callback != null) {
                callback.onActionDone(true);
                Logger.logDebug(TAG, "ALARM ACTION DONE");
            }
            Logger.logDebug(TAG, "ALARM: Release Sound");
        }
    }

    /**
     * Any earlier timer is cancelled first, so only the most recent play drives the callback; the
     * task runs on the Timer's own thread, not the caller's.
     */
    private void scheduleAutoStop(long delay) {
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer cancels itself once it has fired.
                if (callback != null) {
                    callback.onActionDone(true);
                    Logger.logDebug(TAG, "ALARM ACTION DONE");
                }
                cancelTimer();
            }
        };
        timer.schedule(timerTask, delay);

    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 2 gives 1000 ms, 3 gives 1500 ms and 4 gives 3000 ms; any other code, including 0 and 1,
     * gives 0, so the scheduled callback fires at once.
     */
    private long delayForTimes(int times) {
        long milis = 0;
        if (times == 2) {
            milis = 1000;
        } else if (times == 3) {
            milis = 1500;
        } else if (times == 4) {
            milis = 3000;
        }
        Logger.logDebug(TAG, "ALARM ACTION DONE = " + milis);
        return milis;
    }
}
