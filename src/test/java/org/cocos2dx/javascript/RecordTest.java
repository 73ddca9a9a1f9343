package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Recording from a fed microphone to raw PCM, then to MP3. */
public class RecordTest extends AppTestBase {
    private final AtomicInteger samples = new AtomicInteger();

    @After
    public void clearMic() {
        // Removes the fed microphone so it does not carry over into other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordLeavesPlayableMp3AndSendsItsPath() throws Exception {
        // The microphone: a 440 Hz tone delivered in real time, a whole buffer per read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                for (int k = 0; k < n; k++) {
                    // Amplitude 8000 out of the 32767 a short allows, at 16000 samples per second.
                    a[off + k] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples.getAndIncrement() / 16000.0));
                }
                try {
                    // At 16000 samples per second, n samples last n/16 ms. A 1600-sample read
                    // sleeps 100 ms, which paces the feed to real time.
                    Thread.sleep(n / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return n;
            }
        });
        String dir = activity.getFilesDir().getPath() + "/rec/";
        new File(dir).mkdirs();
        String mp3 = AppActivity.JsBeginRecord(dir, "take1");
        assertEquals(dir + "take1.mp3", mp3);
        // About 600 ms, roughly 9600 samples, before stopping.
        Thread.sleep(600);
        AppActivity.JsEndRecord("uploadRecord");
        assertEquals(mp3, event("uploadRecord"));

        // Two bytes per 16-bit sample, so the raw file must hold exactly the samples fed.
        long rawSamples = new File(dir + "temp.raw").length() / 2;
        assertEquals(samples.get(), rawSamples);
        byte[] m = Files.readAllBytes(new File(mp3).toPath());
        int frames = 0, p = 0;
        while (p < m.length) {  // the file is a chain of MPEG-2 layer III frames, 16 kHz mono
            // Frame sync with MPEG-2, layer III and no CRC.
            assertEquals(0xFFF3, ((m[p] & 0xff) << 8) | (m[p + 1] & 0xff));
            assertEquals(0x08, m[p + 2] & 0x0c);  // 16 kHz
            int kbps = new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}[(m[p + 2] >> 4) & 15];
            // A frame is 72000 × kbps / 16000 bytes plus one padding byte when that bit is set. At
            // 32 kbps that is 144 or 145 bytes.
            p += 72000 * kbps / 16000 + ((m[p + 2] >> 1) & 1);
            frames++;
        }
        // The frames end exactly at the end of the file, with nothing appended.
        assertEquals(m.length, p);
        // Each MPEG-2 layer III frame holds 576 samples.
        assertTrue(frames * 576L >= rawSamples + 1105);  // all samples, after the encoder delay

        // Another action sends the path at once and converts nothing.
        mp3 = AppActivity.JsBeginRecord(dir, "take2");
        Thread.sleep(100);
        AppActivity.JsEndRecord("cancelRecord");
        assertEquals(mp3, event("cancelRecord"));
        assertFalse(new File(mp3).exists());
    }
}
