/*
 * Keeps one lazily created SoundPool, limited to a single ringtone-usage stream, that loops the
 * ring sample. The ringing flag records whether a ring was asked for, and the load-complete
 * listener reads it. So a ring requested before the sample loads still starts once loading
 * succeeds, and a stop before then cancels it.
 */
package com.elrirex;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays the incoming-call ring in a loop; one per process.
 */
public class SoundPoolManager {

    private static SoundPoolManager instance;

    /**
     * Package-private so tests in this package can shadow the pool and fire its load callback.
     */
    final SoundPool soundPool;
    private final int ringingSoundId;
    private int ringingStreamId;
    private boolean loaded;
    private boolean ringing;

    private SoundPoolManager(Context context) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
                .build();
        // Loading is asynchronous: a ring asked for before it ends starts once the sound is loaded.
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            loaded = status == 0;
            if (loaded && ringing) {
                // Loop count -1 repeats until stopped; the stream id is kept so that stopRinging
                // can stop exactly this stream.
                ringingStreamId = pool.play(sampleId, 1f, 1f, 1, -1, 1f);
            }
        });
        ringingSoundId = soundPool.load(context, R.raw.ring, 1);
    }

    public static synchronized SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    public void playRinging() {
        if (loaded && !ringing) {
            ringingStreamId = soundPool.play(ringingSoundId, 1f, 1f, 1, -1, 1f);
        }
        ringing = true;
    }

    public void stopRinging() {
        if (ringing) {
            soundPool.stop(ringingStreamId);
            ringing = false;
        }
    }

    boolean isRinging() {
        return ringing;
    }
}
