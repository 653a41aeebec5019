// Stand-in for com.czt.mp3recorder.MP3Recorder (library not served here). The microphone is a device: this writes a silent MP3 as long as the recording lasted.
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    /** MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono: 104 bytes and 1152 samples per frame. */
    private static final byte[] SILENT_FRAME = new byte[104];
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x10;
        SILENT_FRAME[3] = (byte) 0xC0;
    }

    private final File mRecordFile;
    private FileOutputStream mOutput;
    private long mStartTime;

    public MP3Recorder(File recordFile) {
        mRecordFile = recordFile;
    }

    public void start() throws IOException {
        if (mOutput != null) {
            return;
        }
        File dir = mRecordFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        mOutput = new FileOutputStream(mRecordFile);
        mStartTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (mOutput == null) {
            return;
        }
        long frames = Math.round((SystemClock.elapsedRealtime() - mStartTime) / FRAME_MILLIS);
        try {
            for (long i = 0; i < frames; i++) {
                mOutput.write(SILENT_FRAME);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutput = null;
        }
    }
}
