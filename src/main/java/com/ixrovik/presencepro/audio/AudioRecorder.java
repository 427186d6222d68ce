/*
 * Measures microphone loudness. start opens a MediaRecorder with the settings inherited from
 * RecorderConfig and sends its output to /dev/null, isAboveThreshold compares the latest peak with
 * the threshold, and stop releases the recorder.
 */
package com.ixrovik.presencepro.audio;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 마이크로 측정할 수 있는 오디오 레코더 클래스
 */
public class AudioRecorder extends RecorderConfig {

    private MediaRecorder recorder = null;

    /**
     * MediaRecorder를 생성하고 설정한 다음 녹음을 시작한다.
     */
    public void start() {
        // A second start while recording does nothing; after a failed prepare the field is null
        // again, so a later start can retry.
        if (recorder == null) {
            recorder = new android.media.MediaRecorder();
            recorder.setAudioSource(audioSource);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(encoder);
            // Nothing is saved; the recorder runs only so its amplitude can be read.
            recorder.setOutputFile("/dev/null");

            try {
                recorder.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return;
            } catch (IOException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return;
            }

            recorder.start();
        }
    }

    /**
     * 녹음을 멈추고 release한다.
     */
    public void stop() {
        if (recorder != null) {
            try {
                // stop can throw, for example right after start; the recorder is still released in
                // finally, so a later start builds a new one.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * @return double의 정규화된 amplitude
     */
    private double getNormalizedAmplitude() {
        // getMaxAmplitude returns the peak since its previous call and resets it. With the default
        // threshold of 11, a peak above 29700 (29700 / 2700 = 11) is needed, and the result is 0
        // when not recording.
        return (recorder != null ? (recorder.getMaxAmplitude() / 2700.0) : 0);
    }

    /**
     * 현재 임계값보다 높게 측정된 amplitude가 있는지 확인한다.
     * @return boolean
     */
    public boolean isAboveThreshold() {
        return (getNormalizedAmplitude() > threshold);
    }
}
