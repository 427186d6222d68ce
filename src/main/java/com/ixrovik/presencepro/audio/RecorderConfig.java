package com.ixrovik.presencepro.audio;

import android.media.MediaRecorder;

/**
 * Recorder를 설정하는 클래스
 */
public class RecorderConfig {

    //오디오 소스를 마이크 방식으로 설정
    protected int audioSource = MediaRecorder.AudioSource.MIC;

    //오디오 녹음의 출력 방식으로 설정
    protected int outputFormat = MediaRecorder.OutputFormat.THREE_GPP;

    //오디오 녹음의 인코딩 방식으로 설정
    protected int encoder = MediaRecorder.AudioEncoder.AMR_NB;

    //녹음의 amplitude 임계값으로 설정
    protected int threshold = 11;

    /**
     * These setters only matter if called before start(), which reads the fields once when it
     * creates the recorder.
     */
    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setOutputFormat(int audioOutputFormat) {
        this.outputFormat = audioOutputFormat;
    }

    public void setEncoder(int audioEncoder) {
        this.encoder = audioEncoder;
    }

    /**
     * This is compared with the normalized amplitude, not the raw value from MediaRecorder.
     */
    public void setThreshold(int threshHold) {
        this.threshold = threshHold;
    }
}
