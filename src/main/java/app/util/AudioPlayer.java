/*
 * Streams queued PCM chunks through one shared AudioTrack set up for 22050 Hz mono 16-bit audio.
 * Callers run init to supply an AudioManager and Handler, enqueue chunks, then call play. play
 * starts a worker thread that drains the queue, writes each chunk under transient audio focus and
 * reports progress to the handler as messages 2000 and 2001, each carrying the chunk position.
 * pause sets the paused flag and empties the queue so the worker stops. Every queue access takes
 * the queue lock, because the worker and callers use it from different threads.
 */
package app.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

public final class AudioPlayer
{
    public enum PlayerState
    {
        PLAY, STOP, PAUSE
    }

    public static final AudioPlayer instance = new AudioPlayer();

    public PlayerState state = PlayerState.STOP;

    /**
     * Written by pause on the caller's thread and read by the worker loop in play, hence volatile.
     */
    public volatile boolean paused = false;

    public AudioTrack track;

    public LinkedList<AudioChunk> queue;

    public Handler handler = null;

    public AudioManager audioManager = null;

    /**
     * Only a permanent loss acts, by abandoning focus; gain and transient losses change nothing,
     * so playback is not paused from here.
     */
    public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch( focusChange )
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    abandonFocus();
                    // Lose focus permanently ...
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Temporary lose focus
                    break;
            }
        }
    };

    public AudioPlayer()
    {
        int bufferSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT );
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM );
        queue = new LinkedList<>();
        AudioTrack.OnPlaybackPositionUpdateListener listener = new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack audioTrack) {
                audioTrack.stop();
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
            }
        };
        this.track.setPlaybackPositionUpdateListener( listener );
    }

    public static AudioPlayer getInstance()
    {
        return instance;
    }

    public boolean requestFocus()
    {
        // Returns false unless focus is granted immediately. In that case play drops the chunk it
        // polled without playing it.
        int result=audioManager.requestAudioFocus(focusListener,3,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        return result==AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus()
    {
        audioManager.abandonAudioFocus(focusListener);
    }
    public void init(Context context, Handler handler)
    {
        if( context != null )
        {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if( handler != null)
        {
            this.handler = handler;
        }
    }

    public boolean play()
    {
        paused = false;
        if( track != null )
        {
            new Thread(new Runnable() {
                public void run() {
                    AudioChunk chunk;

                    // pollChunk runs before paused is checked, so once pause is set the loop ends
                    // at the next check and the chunk just taken is dropped.
                    while((chunk = pollChunk())!=null && !paused) {
                        if (requestFocus()) {
                            track.play();
                            // Message 2000 goes out before the write and 2001 after it, so the
                            // handler can tell a chunk that is starting from one whose data has
                            // been handed to the track.
                            sendMessage(2000, chunk.getPosition());
                            setState(PlayerState.PLAY);
                            // Offset 44 skips the WAV header, and the length was already reduced
                            // by 44 in AudioChunk. Example: enqueue with length 1044 writes bytes
                            // 44 to 1043, which is 1000 bytes.
                            track.write(chunk.getData(), 44, chunk.getLength());
                            sendMessage(2001, chunk.getPosition());
                        }
                    }
                    // Reached when the queue runs empty or pause is set; each play call runs this
                    // cleanup on its own thread.
                    track.stop();
                    abandonFocus();
                    setState(PlayerState.STOP);
                }
            }).start();
        }
        return true;
    }

    private AudioChunk pollChunk()
    {
        synchronized (queue) {
            return queue.poll();
        }
    }

    public void sendMessage(int what,int object)
    {
        Message message=Message.obtain();
        message.what=what;
        message.obj=object;
        // handler comes only from init(), so init must supply one before play runs.
        handler.sendMessage(message);
    }

    public PlayerState getState()
    {
        return state;
    }

    public final void setState( PlayerState state)
    {
        this.state = state;
    }

    /**
     * Clearing the queue means the worker's next poll finds nothing unless new chunks are
     * enqueued, so it exits even if it has not yet seen paused.
     */
    public void pause()
    {
        track.pause();
        track.stop();
        paused = true;
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * Looks up its own AudioManager from context instead of the one from init; direction is added
     * to the current music volume, and the system volume UI is shown.
     */
    public final void adjustVolume( Context context, int direction)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) + direction, AudioManager.FLAG_SHOW_UI);
    }

    public void volumeDown( Context context )
    {
        adjustVolume( context, -1);
    }

    public void volumeUp( Context context )
    {
        adjustVolume( context,1);
    }

    /**
     * Chunks play in the order they are offered; the pcm array is stored as given, not copied.
     */
    public boolean enqueue(int position,byte[] pcm,int length)
    {
        synchronized (queue) {
            return queue.offer(new AudioChunk(position,pcm,length));
        }
    }

    public void clearQueue()
    {
        synchronized (queue) {
            queue.clear();
        }
    }

    public class AudioChunk
    {
        public int position;
        public int length;
        public byte[] data;

        public AudioChunk( int position, byte[] data, int length)
        {
            this.position = position;
            this.data = data;
            this.length = length - 44;      // for wave header length
        }
        public byte[] getData()
        {
            return this.data;
        }

        public int getPosition()
        {
            return this.position;
        }

        public int getLength()
        {
            return this.length;
        }
    }


}
