package com.ixrovik.presencepro.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Process;

import com.ixrovik.presencepro.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class handles audio encoding, it's like Video encoder, you can look at
 * documentation about how Mediacodec works.
 *
 */
public class AudioEncoder {

    private static final String TAG = AudioEncoder.class.getSimpleName();

    /**
     * Properties components
     */
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private AudioRecord audioRecord;
    private ByteBuffer readBuffer;
    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Encoding thread
     */
    private AudioEncodeThread encodeThread;

    /**
     * Track index
     */
    private int audioTrackIndex;
    private long lastPresentationTimeUs;

    /**
     * Listener reference
     */
    private TextureMovieEncoder.StopCallback listener;

    /**
     * The muxer is shared with the video side. setUp starts the encoder and the capture thread
     * here, so capture begins as soon as the object is built.
     */
    public AudioEncoder(MediaMuxer muxer, TextureMovieEncoder.StopCallback stopCallback) throws IOException {
        this.muxer = muxer;
        this.listener = stopCallback;
        setUp();
    }

    /**
     * Setup properties and variables
     * @throws IOException
     */
    private void setUp() throws IOException {
        audioTrackIndex = -1;
        lastPresentationTimeUs = 0;
        bufferInfo = new MediaCodec.BufferInfo();

        //Setup AudioRecord to get data from microphone
        int audioSource = MediaRecorder.AudioSource.MIC;
        // 44100 Hz, mono, 16-bit PCM. These must match the sample rate and channel count given to
        // the encoder below.
        int audioSampleRate = 44100;
        int channelOut = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        int minBufferSize = AudioRecord.getMinBufferSize(audioSampleRate, channelOut, audioFormat);
        // The default is 50 KiB = 51200 bytes. If the device minimum is larger, it is rounded up
        // past a multiple of 2048 and doubled, e.g. min 60000 gives (29 + 1) * 2048 * 2 = 122880.
        int bufferSize = 1024 * 50;
        if (bufferSize < minBufferSize)
            bufferSize = ((minBufferSize / 2048) + 1) * 2048 * 2;
        // Each read takes at most 2048 bytes. That is 1024 mono 16-bit samples, about 23 ms at
        // 44100 Hz.
        int maxBufferSize = 1024 * 2;
        readBuffer = ByteBuffer.allocateDirect(maxBufferSize);
        audioRecord = new AudioRecord(audioSource, audioSampleRate, channelOut, audioFormat, bufferSize);


        MediaFormat audioMediaFormat = new MediaFormat();
        // AAC-LC, mono, 64 kbps. The sample rate must equal the AudioRecord rate.
        audioMediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        audioMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioMediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        audioMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        audioMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        // create the actual encoder
        encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        encoder.configure(audioMediaFormat, null /* surface */, null /* crypto */, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        // setUp is called only from the constructor, so each encoder gets exactly one capture
        // thread.
        if (encodeThread == null) {
            encodeThread = new AudioEncodeThread();
            encodeThread.start();
        }
    }

    /**
     * It notifies encodeThread to stop.
     */
    public void stop() {
        // This only sets a flag. The thread sends end-of-stream after its next successful read and
        // then releases everything itself, so this returns before release happens.
        encodeThread.requestStop();
    }

    /**
     * Release all resources manually
     */
    private void release() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        if (muxer != null) {
            muxer.stop();
            muxer.release();
            muxer = null;
        }

        RecordingStatus.getInstance().reset();
        encodeThread = null;

    }

    /**
     * Get stamp time
     * @return stamp time in microseconds
     */
    private long getPresentationTimeUs() {
        long result = System.nanoTime() / 1000L;
        if (result < lastPresentationTimeUs)
            result += (lastPresentationTimeUs - result);
        return result;
    }

    /***
     * In this thread audio will be read from microphone and this buffer will be send to muxer to be
     * encoded by MPEG4 standard AAC format.
     * You can stop this thread by calling requestStop()
     */
    private class AudioEncodeThread extends Thread {

        private volatile boolean stopRequested = false;
        private boolean endOfStream = false;

        public void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            // Urgent audio priority helps keep up with the microphone at 44100 Hz.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            audioRecord.startRecording();
            while (true) {
                int index;
                int len = 0;
                readBuffer.clear();
                // Read PCM samples from the microphone.
                len = audioRecord.read(readBuffer, 2048);
                if (len > 0) {
                    readBuffer.position(len);
                    readBuffer.flip();
                    //Put the samples from readBuffer to MediaCodec
                    index = encoder.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        ByteBuffer[] audioInputBUffers = encoder.getInputBuffers();
                        ByteBuffer buffer = audioInputBUffers[index];
                        buffer.clear();
                        buffer.put(readBuffer);
                        encoder.queueInputBuffer(index, 0, len, getPresentationTimeUs(), 0);

                        //Take care of encoded data
                        drainEncoder();

                        if (stopRequested) {
                            endOfStream = true;
                            int i = -1;
                            // Keeps polling until a buffer frees up, because the end-of-stream
                            // marker must be queued.
                            do
                            {
                                i = encoder.dequeueInputBuffer(10000);
                            }
                            while (i < 0);//we will exit only when i != -1

                            // Flag 4 is MediaCodec.BUFFER_FLAG_END_OF_STREAM. An empty buffer
                            // carrying it ends the stream.
                            encoder.queueInputBuffer(i, 0, 0, getPresentationTimeUs(), 4);
                            // The loop exits only once drainEncoder reports that the resources
                            // were released.
                            if (drainEncoder())
                                break;
                        }
                    }
                } else if (stopRequested) {
                    // Nothing more comes from the microphone: the recording ends without its last
                    // buffers, so the loop does not spin after stop.
                    try {
                        release();
                    } catch (RuntimeException e) {
                        Logger.logError(TAG, "releasing after a failed read: " + e);
                    }
                    listener.onStop();
                    break;
                }
            }
        }

        /**
         * Get encoded data from encoder's buffer
         * and send it to muxer if encoder format available
         * @return true if released resources, false otherwise
         */
        private boolean drainEncoder() {
            ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
            boolean released = false;
            while (true) {
                // Muxer readiness is sampled on every pass. Until it is ready, output buffers are
                // not written.
                boolean doMux = RecordingStatus.getInstance().isMuxerReady();
                int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet, do we rather try again later?
                    if (endOfStream) {
                        // While ending, the loop keeps polling instead of breaking, so the final
                        // output is collected.
                        Logger.logDebug(TAG, "no output available, spinning to await EOS");
                    } else
                        break;      // out of while
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = encoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A ready muxer already has this track, so a second format change cannot be
                    // added.
                    if (doMux) {
                        // should happen before receiving buffers, and should only happen once
                        throw new RuntimeException("audio format changed twice");
                    }
                    MediaFormat newFormat = encoder.getOutputFormat();
                    Logger.logDebug(TAG, "encoder output audio format changed: " + newFormat);
                    // add the audio track; start the muxer once all tracks are ready
                    audioTrackIndex = muxer.addTrack(newFormat);
                    // Starts the muxer only if the source is also ready. Otherwise it waits in 100
                    // ms steps until another thread marks the source ready. An interrupt returns
                    // false.
                    RecordingStatus.getInstance().markTrackAdded();
                    if(RecordingStatus.getInstance().isMuxerReady())
                        muxer.start();
                    else {
                        synchronized (muxer) {
                            while (!RecordingStatus.getInstance().isMuxerReady())
                                try {
                                    muxer.wait(100);
                                } catch (InterruptedException e) {
                                    return released;
                                }
                        }
                    }
                } else if (encoderStatus < 0) {
                    continue;
                } else if (!doMux) {
                    // the muxer has not started: the buffer is dropped, so the codec can go on
                    encoder.releaseOutputBuffer(encoderStatus, false);
                    continue;
                } else {
                    ByteBuffer encodedData = outputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        if (!doMux) {
                            throw new RuntimeException("muxer hasn't started");
                        }
                        // The codec's timestamp is replaced with the clamped wall-clock time.
                        bufferInfo.presentationTimeUs = getPresentationTimeUs();
                        muxer.writeSampleData(audioTrackIndex, encodedData, bufferInfo);
                        lastPresentationTimeUs = bufferInfo.presentationTimeUs;
                    }

                    encoder.releaseOutputBuffer(encoderStatus, false);
                    if (!endOfStream || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
                        continue;
                    release();
                    listener.onStop();
                    released = true;
                    break;
                }
            }

            return released;
        }

    }

}
