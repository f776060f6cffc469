/*
 * Plays one raw resource as an alert through either a MediaPlayer or a SoundPool, chosen at
 * construction, with optional vibration. The sound goes to the notification stream when the alarm
 * flag is set and to the music stream otherwise. Both constructors call setupPlayer to build and
 * load the chosen backend. start, reset and release then act on that backend and share the playing
 * flag.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

public class SoundAlert {

    private SoundPool soundPool;
    /**
     * -1 means nothing loaded, and release then skips the unload.
     */
    private int soundId = -1;
    /**
     * Stream handle from the last SoundPool play, used by reset and release to stop it.
     */
    private int streamId;
    private boolean playing;

    private MediaPlayer mediaPlayer;

    private Context context;
    private boolean vibrateEnabled;
    private Vibrator vibrator;
    boolean useMediaPlayer;
    private int resId;
    private boolean useAlarmStream;

    public SoundAlert(Context context, boolean useMediaPlayer, int resId) {
        this.context = context;
        this.useMediaPlayer = useMediaPlayer;
        this.resId = resId;

        setupPlayer();
    }

    public SoundAlert(Context context, boolean useMediaPlayer, boolean useAlarmStream, int resId) {
        this.context = context;
        this.useMediaPlayer = useMediaPlayer;
        this.resId = resId;
        this.useAlarmStream = useAlarmStream;

        setupPlayer();
    }

    private void setupPlayer() {
        int audioType = AudioManager.STREAM_MUSIC;
        if (useMediaPlayer) {
            mediaPlayer = MediaPlayer.create(context, resId);
            // Stopping the freshly created player puts it in a state where the stream type can
            // still be set before prepare, and prepare is then needed before start.
            mediaPlayer.stop();
            mediaPlayer.setAudioStreamType(useAlarmStream ? AudioManager.STREAM_NOTIFICATION : audioType);
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Allows up to 10 simultaneous streams; the last argument is the sample-rate
            // conversion quality.
            soundPool = new SoundPool(10, useAlarmStream ? AudioManager.STREAM_NOTIFICATION : audioType, 5);
            // Loading is asynchronous, so a start issued before it completes may play nothing.
            soundId = soundPool.load(context, resId, 1);
        }
    }

    public void start(boolean looping) {
        // A second start first stops the current playback, so the sound restarts instead of
        // overlapping.
        if (playing) {
            reset();
        }
        if (useMediaPlayer) {
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();
        } else {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float maxVol = audioManager.getStreamMaxVolume(useAlarmStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
            // max / max plays at the stream's full volume
            streamId = soundPool.play(soundId, maxVol / maxVol, maxVol / maxVol, 1, looping ? -1 : 0, 1.0f);
        }
        if (vibrateEnabled && vibrator != null) {
            // A 200 ms pulse, given only if setVibrate(true) was called earlier, since the
            // vibrator is fetched only there.
            vibrator.vibrate(200);
        }
        playing = true;
    }

    public void release() {
        if (useMediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                // Nulling the player makes a second release call do nothing.
                mediaPlayer = null;
            }
        } else {
            if (soundPool != null) {
                if (soundId != -1) {
                    soundPool.unload(soundId);
                }
                soundPool.stop(streamId);
                soundPool.release();
                soundPool = null;
            }
        }
        if (vibrateEnabled && vibrator != null) {
            vibrator.cancel();
        }
        playing = false;
    }

    public void setVibrate(boolean vibrate) {
        vibrateEnabled = vibrate;
        if (vibrateEnabled) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void reset() {
        if (useMediaPlayer) {
            // Stopping and preparing again leaves the player ready for the next start.
            mediaPlayer.stop();
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            soundPool.stop(streamId);
        }

        if (vibrateEnabled && vibrator != null) {
            vibrator.cancel();
        }

        playing = false;
    }
}
