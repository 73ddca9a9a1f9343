// Stand-in for the native LAME wrapper FLameUtils: hands the work on to the pure-Java jump3r
// encoder. Input is the raw 16-bit signed big-endian PCM the app's recorder writes.
package com.csf.lame4android.utils;

import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class FLameUtils {
    private final int channels, sampleRate, bitrate;

    public FLameUtils(int numChannels, int sampleRate, int bitrate) {
        this.channels = numChannels;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }

    /** Encodes rawPath into mp3Path at the bitrate (kbps) given; false if either file fails. */
    public boolean raw2mp3(String rawPath, String mp3Path) {
        AudioFormat pcm = new AudioFormat(sampleRate, 16, channels, true, true);
        LameEncoder enc = new LameEncoder(pcm, bitrate, channels == 1
                ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        try (InputStream in = new FileInputStream(rawPath); OutputStream out = new FileOutputStream(mp3Path)) {
            byte[] buf = new byte[enc.getPCMBufferSize()];
            byte[] mp3 = new byte[enc.getMP3BufferSize()];
            int n;
            while ((n = readFull(in, buf)) > 0) {
                out.write(mp3, 0, enc.encodeBuffer(buf, 0, n - n % (2 * channels), mp3));
            }
            out.write(mp3, 0, enc.encodeFinish(mp3));
            return true;
        } catch (Exception e) {
            Log.e("FLameUtils", "raw2mp3 " + rawPath + ": " + e);
            return false;
        } finally {
            enc.close();
        }
    }

    private static int readFull(InputStream in, byte[] buf) throws java.io.IOException {
        int off = 0, n;
        while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) off += n;
        return off;
    }
}
