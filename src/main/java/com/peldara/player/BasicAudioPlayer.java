/*
 * Wraps a BasicPlayer engine behind the Player interface and registers itself as the engine's
 * listener, so engine callbacks keep the playing and opened flags, the stream properties map and
 * the position up to date. setDataSource clears that state and opens a file. The engine's opened
 * callback then supplies the properties map that start, isSeekable, getDuration and seekTo all
 * depend on. Position is tracked in milliseconds: each progress callback adds the elapsed time it
 * reports to the offset of the last seek. seekTo turns a millisecond target into a byte offset
 * using frame size and frame rate. At construction, on Unix, a default mixer whose name contains
 * PulseAudio or ICH5 is swapped for another one.
 */
package com.peldara.player;

import com.peldara.player.util.Utility;

import java.io.File;
import java.util.List;
import java.util.Map;

import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerException;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

public class BasicAudioPlayer implements com.peldara.player.Player, BasicPlayerListener {
    private static final String TAG = "BasicAudioPlayer";

    /**
     * Keys looked up in the properties map that the engine passes to opened.
     */
    private static final String AUDIO_TYPE = "audio.type";
    private static final String DURATION = "duration";
    private static final String MP3_FRAMESIZE_BYTES = "mp3.framesize.bytes";
    private static final String MP3_FRAMERATE_FPS = "mp3.framerate.fps";
    private static final String AUDIO_FRAMESIZE_BYTES = "audio.framesize.bytes";
    private static final String AUDIO_FRAMERATE_FPS = "audio.framerate.fps";

    /**
     * Compared case-insensitively against the audio.type entry of the properties map.
     */
    private static final String TYPE_MP3 = "mp3";
    private static final String TYPE_FLAC = "flac";

    private BasicPlayer basicPlayer = null;
    /**
     * Millisecond offset set by seekTo, and zeroed by setDataSource and reset; progress adds its
     * elapsed time to this value.
     */
    private long lastSeekPosition = 0;
    /**
     * Millisecond position written by progress and seekTo; getCurrentPosition narrows it to int.
     */
    private long currentPosition = 0;
    /**
     * These flags are volatile because stateUpdated writes them while the thread spawned by start
     * reads them in its loop.
     */
    private volatile boolean playing = false;
    private volatile boolean opened = false;
    /**
     * Raw map from the last opened callback, with values cast where used; it is null before any
     * open and after setDataSource or reset.
     */
    private Map properties = null;



    public BasicAudioPlayer() {
        if(BuildOptions.isDebugBuild()) {
            Log.d(TAG, "Created");
        }

        // The listener is added before any file is opened, so no callback from the first open is
        // missed; chooseMixer needs this engine to exist.
        basicPlayer = new BasicPlayer();
        basicPlayer.addBasicPlayerListener(this);
        chooseMixer();
    }



    public void opened(Object stream, Map properties) {
        // Once this is non-null, the worker loop in start gets past its first check.
        this.properties = properties;
    }



    public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {
        // For example, lastSeekPosition 30000 and microseconds 2500000 give 30000 + 2500 = 32500
        // ms.
        currentPosition =  lastSeekPosition + microseconds / 1000;
    }



    public void setController(BasicController controller) {
        // NA
    }



    public void stateUpdated(BasicPlayerEvent event) {
        // Every event code is published to PlayControl before the switch, including codes the
        // switch ignores.
        PlayControl.basicPlayerEvent = event.getCode();
        // Only the flags change here; OPENED is the sole case that sets opened, which start's loop
        // waits for, and SEEKING leaves playing as it was.
        switch (event.getCode()) {
            case BasicPlayerEvent.PLAYING :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Playing'");
                }
                playing = true;
                break;
            case BasicPlayerEvent.PAUSED :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Paused'");
                }
                playing = false;
                break;
            case BasicPlayerEvent.OPENED :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Opened'");
                }
                opened = true;
                playing = false;
                break;
            case BasicPlayerEvent.OPENING :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Opening'");
                }
                playing = false;
                break;
            case BasicPlayerEvent.RESUMED :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Resumed'");
                }
                playing = true;
                break;
            case BasicPlayerEvent.SEEKING :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Seeking'");
                }
                break;
            case BasicPlayerEvent.SEEKED :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Seeked'");
                }
                playing = false;
                break;
            case BasicPlayerEvent.STOPPED :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Stopped'");
                }
                playing = false;
                break;
            case BasicPlayerEvent.UNKNOWN :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "Changed status to 'Unknown'");
                }
                playing = false;
                break;
            case BasicPlayerEvent.EOM :
                if(BuildOptions.isDebugBuild()) {
                    Log.i(TAG, "End of Media'");
                }
                playing = false;
                break;
        }
    }



    public void pause() {
        try {
            if(BuildOptions.isDebugBuild()) {
                Log.d(TAG, "Paused");
            }
            // Engine errors are passed to Trap.display instead of being thrown to the caller, and
            // the same holds for stop.
            basicPlayer.pause();
        } catch (BasicPlayerException ex) {
            Trap.display(ex);
        }
    }



    public void stop() {
        try {
            if(BuildOptions.isDebugBuild()) {
                Log.d(TAG, "Stopped");
            }
            basicPlayer.stop();
        } catch (BasicPlayerException ex) {
            Trap.display(ex);
        }
    }



    public void reset() {
        // While playing, the call does nothing at all; setDataSource(null) returns at once, so
        // reset only clears the state without reopening anything.
        if (!playing) {
            if(BuildOptions.isDebugBuild()) {
                Log.d(TAG, "Resetted");
            }

            currentPosition = 0;
            lastSeekPosition = 0;
            opened = false;
            properties = null;
            setDataSource(null);
        }
    }



    public void setDataSource(String fileName) {
        try {
            // A null name returns before any state is touched.
            if(fileName == null) {
                return;
            }

            if(BuildOptions.isDebugBuild()) {
                Log.d(TAG, "Setting datasource: " + fileName);
            }

            // The state is cleared before the open so that a map from the previous file is never
            // read; the opened callback then fills properties again.
            currentPosition = 0;
            lastSeekPosition = 0;
            opened = false;
            properties = null;
            basicPlayer.open(new File(fileName));
        } catch (BasicPlayerException ex) {
            Trap.display(ex);
        }
    }



    public boolean isPlaying() {
        return playing;
    }



    public boolean isSeekable() {
        // An unknown stream (no map, or no type entry) counts as seekable; only a type equal to
        // flac, in any case, does not.
        if (properties == null) {
            return true;
        }

        final String type = (String)properties.get(AUDIO_TYPE);
        if (type == null) {
            return true;
        }

        return !TYPE_FLAC.equalsIgnoreCase(type);
    }



    public void start() {
        // play() does nothing while paused, so a paused stream is resumed where it stopped.
        if (basicPlayer.getStatus() == BasicPlayer.PAUSED) {
            try {
                basicPlayer.resume();
            } catch (BasicPlayerException e) {
                Trap.display(e);
            }
            return;
        }

        // A fresh start runs on its own thread, so the caller returns while the loop waits for the
        // open to finish.
        new Thread(new Runnable() {
            public void run() {
                // This loop has no sleep. It ends at once when no stream is open (none was set, or
                // its open failed). Else it spins until a stream is opened, then calls play on
                // every pass until stateUpdated reports Playing or Resumed.
                while (true) {
                    if (properties == null) {
                        return;
                    } else if (!opened) {
                        continue;
                    } else if (playing) {
                        return;
                    }

                    try {
                        basicPlayer.play();
                    } catch (BasicPlayerException e) {
                        Trap.display(e);
                    }
                }
            }
        }).start();
    }



    public int getCurrentPosition() {
        // The narrowing cast keeps milliseconds up to the int range, roughly 24.8 days.
        return (int) currentPosition;
    }



    public int getDuration() {
        // The stored duration is divided by 1000, e.g. 185000000 becomes 185000; when the map or
        // key is absent, a warning is logged and 0 is returned.
        if (properties != null  && properties.containsKey(DURATION)) {
            return (int) (((Long) properties.get(DURATION)).longValue() / 1000);
        }

        Log.w(TAG, "Can not determine file duration.");
        return 0;
    }



    /**
     * pos is in milliseconds, the same unit as lastSeekPosition and currentPosition.
     */
    public void seekTo(long pos) {
        try {
            // Before the stream's properties are known, the call does nothing.
            if(properties == null) {
                return;
            }

            final String type = (String)properties.get(AUDIO_TYPE);
            // With no type, or a FLAC type, the position drops to 0: the seek reopens the file at
            // its start.
            if (type == null || !isSeekable()) {
                pos = 0;
            }

            if(BuildOptions.isDebugBuild()) {
                Log.d(TAG, "Seeking to " + pos);
            }

            // For a non-seekable type neither branch below runs, so both stay zero and the byte
            // offset is 0.
            int framesize = 0;
            float framerate = 0.0f;

            // MP3 streams read the mp3-specific keys and other seekable types read the generic
            // audio keys; if either key is missing, the call logs and returns before playback is
            // stopped.
            if (TYPE_MP3.equalsIgnoreCase(type)) {
                if (!properties.containsKey(MP3_FRAMESIZE_BYTES)) {
                    Log.w(TAG, "Can not seek to position: " + pos);
                    return;
                } else if (!properties.containsKey(MP3_FRAMERATE_FPS)) {
                    Log.w(TAG, "Can not seek to position: " + pos);
                    return;
                }

                framesize = (Integer) properties.get(MP3_FRAMESIZE_BYTES);
                framerate = (Float) properties.get(MP3_FRAMERATE_FPS);
            } else if (isSeekable()) {
                if (!properties.containsKey(AUDIO_FRAMESIZE_BYTES)) {
                    Log.w(TAG, "Can not seek to position: " + pos);
                    return;
                } else if (!properties.containsKey(AUDIO_FRAMERATE_FPS)) {
                    Log.w(TAG, "Can not seek to position: " + pos);
                    return;
                }

                framesize = (Integer) properties.get(AUDIO_FRAMESIZE_BYTES);
                framerate = (Float) properties.get(AUDIO_FRAMERATE_FPS);
            }

            // Playback is stopped before the byte offset is computed and the seek is issued.
            basicPlayer.stop();
            // For example, framesize 4 and framerate 44100 give 176400 bytes per second; pos 2500
            // then gives round(2500 × 176400 / 1000) = 441000 bytes.
            final double bytesPerSecond = (double) framesize * framerate;
            final long posInBytes = Math.round((pos * bytesPerSecond) / 1000);
            lastSeekPosition = pos;
            // Until the next progress callback, getCurrentPosition reports 0; after it, the
            // position counts from pos.
            currentPosition = 0;
            basicPlayer.seek(posInBytes);
        } catch (BasicPlayerException ex) {
            Trap.display(ex);
        }
    }



    public void setPlayerListener(PlayerListener listener) {
        // Each call adds one more listener and never replaces an earlier one. Only end of media,
        // playing, resumed (as playing), paused and seeked are passed on.
        basicPlayer.addBasicPlayerListener(new BasicPlayerListener() {
            public void stateUpdated(BasicPlayerEvent event) {
                switch (event.getCode()) {
                    case BasicPlayerEvent.EOM :
                        listener.onEOM();
                        break;
                    case BasicPlayerEvent.PLAYING :
                    case BasicPlayerEvent.RESUMED :
                        listener.onPlaying();
                        break;
                    case BasicPlayerEvent.PAUSED :
                        listener.onPaused();
                        break;
                    case BasicPlayerEvent.SEEKED :
                        listener.onSeekComplete();
                        break;
                }
            }

            public void setController(BasicController controller) {
                // NA
            }

            // Progress and opened callbacks are forwarded unchanged, with the engine's own map.
            public void progress(int bytesread, long microseconds, byte[] pcmdata, Map map) {
                listener.progress(bytesread, microseconds, pcmdata, map);
            }

            public void opened(Object stream, Map map) {
                listener.opened(stream, map);
            }
        });
    }



    private void chooseMixer() {
        // The engine's default mixer is kept unless this is Unix and the name is restricted; in
        // that case the first unrestricted name in the engine's list is chosen, and if none exists
        // the default stays.
        final String mixerName = basicPlayer.getMixerName();

        if (Utility.isUnix() && isMixerRestricted(mixerName)) {
            Log.i(TAG, "Audio Mixer " + mixerName + " is restricted, search for the alternatives");

            for (final String name : (List<String>)basicPlayer.getMixers()) {
                if (!isMixerRestricted(name)) {
                    basicPlayer.setMixerName(name);
                    break;
                }
            }
        }
        Log.i(TAG, "Mixer name: " + basicPlayer.getMixerName());
    }



    private boolean isPulseAudioMixer(String mixerName) {
        // A null name returns true, so a null mixer name counts as a match; the substring test is
        // case-sensitive, and the same holds for isICH5Mixer.
        if (mixerName != null && mixerName.indexOf("PulseAudio") < 0) {
            return false;
        }

        return true;
    }



    private boolean isICH5Mixer(String mixerName) {
        if (mixerName != null && mixerName.indexOf("ICH5") < 0) {
            return false;
        }

        return true;
    }



    private boolean isMixerRestricted(String mixerName) {
        // A name matching either substring is restricted, e.g. any name containing PulseAudio.
        return isPulseAudioMixer(mixerName) || isICH5Mixer(mixerName);
    }
}
