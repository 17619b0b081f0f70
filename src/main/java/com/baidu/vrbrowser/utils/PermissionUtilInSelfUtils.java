/*
 * Checks and requests the microphone recording permission for an activity. On API 23 and later it
 * uses the runtime permission API. On older versions it probes access by opening an AudioRecord
 * found by findAudioRecord, starting it, then stopping and releasing it. Neither request path
 * reports the user's answer; it arrives later through the activity.
 */
package com.baidu.vrbrowser.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.sw.library.utils.LogUtils;

public class PermissionUtilInSelfUtils {
    private static String TAG = "PermissionUtilInSelfUtils";

    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;

    /**
     * The sample rates findAudioRecord tries, in this order. The first combination that
     * initializes is used.
     */
    public static int[] mSampleRates = new int[]{8000, 11025, 22050, 44100};
    public static void ShowSystemAudioRecordPermissionDialog(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, PERMISSION_RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.d(TAG,"requestPermissions: PERMISSION_RECORD_AUDIO");
                // Request code 0 identifies this request in the activity's permission result
                // callback. The grant arrives asynchronously, so this method cannot report it.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }else{
                LogUtils.d(TAG,"permission PERMISSION_RECORD_AUDIO granted!");
            }
        } else {
            // Below API 23, starting a recording is what triggers the system permission prompt
            AudioRecord record = findAudioRecord();
            if (record != null) {
                try {
                    record.startRecording();
                    if (null != record) {
                        record.stop();
                        record.release();
                    }
                } catch (IllegalStateException ex) {
                    LogUtils.d(TAG,ex.toString());
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void requestSystemAudioRecordPermission(Activity activity) {
        // Requests unconditionally with the same request code 0, without checking the SDK level or
        // the current grant state.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
    }

    private static AudioRecord findAudioRecord() {
        // Tries 4 rates × 3 encodings × 2 channel configs = 24 combinations, with rate as the
        // outer loop, and returns the first recorder that reaches STATE_INITIALIZED. For example,
        // if 8000 Hz 8-bit mono initializes, it is returned at once. A null result means no
        // combination worked.
        for (int rate : PermissionUtilInSelfUtils.mSampleRates) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_FLOAT}) {

                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        LogUtils.d(TAG,"Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        // getMinBufferSize returns ERROR_BAD_VALUE for unsupported parameters, so
                        // those combinations are skipped without building a recorder.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                return recorder;
                            }
                            // A recorder that failed to initialize is released before the next
                            // attempt, so its native resources are not held.
                            recorder.release();
                        }
                    } catch (Exception e) {
                        // A constructor or buffer query failure is logged, and the search moves on
                        // to the next combination.
                        LogUtils.e(TAG,rate + "Exception, keep trying.", e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * On pre-23 devices the result is false when no recorder could be created or when
     * startRecording throws.
     */
    public static boolean isAudioRecordPermissionAllowed(Activity activity) {
        boolean bRes = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                bRes = true;
            }
        } else {
            AudioRecord record = findAudioRecord();
            if (record != null) {
                try {
                    record.startRecording();
                    // Access counts as allowed only if the recorder actually entered the recording
                    // state after startRecording.
                    if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                        bRes = true;
                    if (null != record) {
                        record.stop();
                        record.release();
                    }
                } catch (IllegalStateException ex) {
                    LogUtils.d(TAG,ex.toString());
                    ex.printStackTrace();
                }
            }
        }
        return bRes;
    }
}
