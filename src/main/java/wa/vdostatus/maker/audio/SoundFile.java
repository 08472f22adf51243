package wa.vdostatus.maker.audio;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wa.vdostatus.maker.common.AppState;

/**
 * A song cut into frames of samplesPerFrame samples with one gain per frame, read through the
 * app's ffmpeg. An MP3 frame is one MPEG frame (1152 or 576 samples), so frameToByteOffset gives
 * where it starts in the file; the other formats use 1024 samples and have no byte offsets (-1).
 * Frame f starts at f * samplesPerFrame / sampleRate seconds.
 */
public class SoundFile {

    /** Hears the fraction decoded so far, from 0 to 1; returning false stops decoding. */
    public interface ProgressCallback {
        boolean onProgress(double fractionComplete);
    }

    private static final List<String> EXTENSIONS = Arrays.asList("mp3", "wav", "aac", "amr");
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final int[] MPEG1_BITRATES =
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES =
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    private final File file;
    private int sampleRate;
    private int samplesPerFrame = 1024;
    private int numFrames;
    private int[] frameGains = new int[256];
    private int[] frameOffsets;

    private SoundFile(File file) {
        this.file = file;
    }

    /**
     * Decodes the file. Returns null when its extension is none of .mp3 .wav .aac .amr; throws
     * when it can't be read. Stopped through the callback, it holds the frames read so far.
     */
    public static SoundFile create(String path, ProgressCallback progressCallback) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        String name = file.getName().toLowerCase(Locale.US);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        if (!EXTENSIONS.contains(extension)) {
            return null;
        }
        SoundFile soundFile = new SoundFile(file);
        if (extension.equals("mp3")) {
            soundFile.readMp3Frames();
        }
        soundFile.decode(progressCallback);
        return soundFile;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** One gain per frame: the square root of the loudest sample's magnitude (0..181). */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Where frame starts in the file, for playing a byte range of it: 0 at or before the first
     * frame, the file's length past the last, -1 for a format without byte offsets.
     */
    public int frameToByteOffset(int frame) {
        if (frameOffsets == null) {
            return -1;
        } else if (frame <= 0) {
            return 0;
        } else if (frame >= frameOffsets.length) {
            return (int) file.length();
        }
        return frameOffsets[frame];
    }

    /**
     * Writes numFrames frames from startFrame to outputFile, in the format its extension names,
     * copying the encoded audio. A full disk throws "No space left on device".
     */
    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        double frameSeconds = (double) samplesPerFrame / sampleRate;
        new Ffmpeg("-y", "-i", file.getPath(),
                "-ss", String.format(Locale.US, "%.6f", startFrame * frameSeconds),
                "-t", String.format(Locale.US, "%.6f", numFrames * frameSeconds),
                "-map", "0:a:0", "-c", "copy", outputFile.getPath()).finish();
    }

    /** Walks the MPEG frame headers after any ID3v2 tag; a VBR header frame is no audio. */
    private void readMp3Frames() throws IOException {
        int[] offsets = new int[1024];
        int count = 0;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[40];
            long length = in.length();
            long pos = 0;
            while (pos + 4 <= length) {
                in.seek(pos);
                int read = in.read(header);
                if (pos == 0 && header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                    pos = 10 + ((header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14
                            | (header[8] & 0x7f) << 7 | (header[9] & 0x7f));
                    continue;
                }
                int frameLength = mp3FrameLength(header);
                if (frameLength == 0) {
                    pos++;
                    continue;
                }
                boolean mpeg1 = (header[1] & 0x18) == 0x18;
                boolean mono = (header[3] & 0xc0) == 0xc0;
                int tagAt = 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
                String tag = read >= tagAt + 4 ? new String(header, tagAt, 4, "ISO-8859-1") : "";
                if (count == 0) {
                    samplesPerFrame = mpeg1 ? 1152 : 576;
                }
                if (count > 0 || !(tag.equals("Xing") || tag.equals("Info"))) {
                    if (count == offsets.length) {
                        offsets = Arrays.copyOf(offsets, count * 2);
                    }
                    offsets[count++] = (int) pos;
                }
                pos += frameLength;
            }
        }
        frameOffsets = Arrays.copyOf(offsets, count);
    }

    /** Bytes in the MPEG-1/2/2.5 Layer III frame whose header this is, 0 if it is none. */
    private static int mp3FrameLength(byte[] header) {
        int version = (header[1] >> 3) & 3;
        int bitrateIndex = (header[2] >> 4) & 15;
        int rateIndex = (header[2] >> 2) & 3;
        if ((header[0] & 0xff) != 0xff || (header[1] & 0xe0) != 0xe0 || version == 1
                || ((header[1] >> 1) & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15
                || rateIndex == 3) {
            return 0;
        }
        int padding = (header[2] >> 1) & 1;
        if (version == 3) {
            return 144000 * MPEG1_BITRATES[bitrateIndex] / MPEG1_SAMPLE_RATES[rateIndex] + padding;
        }
        int rate = MPEG1_SAMPLE_RATES[rateIndex] / (version == 2 ? 2 : 4);
        return 72000 * MPEG2_BITRATES[bitrateIndex] / rate + padding;
    }

    /** Reads ffmpeg's mono 16-bit WAV of the file, one frame at a time. */
    private void decode(ProgressCallback progressCallback) throws IOException {
        Ffmpeg ffmpeg = new Ffmpeg("-i", file.getPath(), "-vn", "-ac", "1", "-f", "wav", "pipe:1");
        DataInputStream in = new DataInputStream(new BufferedInputStream(ffmpeg.process.getInputStream()));
        try {
            if (!readWavHeader(in)) {
                ffmpeg.finish();
                throw new IOException("No audio in " + file);
            }
            byte[] frame = new byte[samplesPerFrame * 2];
            double totalFrames = ffmpeg.durationSeconds() * sampleRate / samplesPerFrame;
            int length;
            while ((length = readFully(in, frame)) > 0) {
                int max = 0;
                for (int i = 0; i + 1 < length; i += 2) {
                    max = Math.max(max, Math.abs((short) ((frame[i] & 0xff) | frame[i + 1] << 8)));
                }
                if (numFrames == frameGains.length) {
                    frameGains = Arrays.copyOf(frameGains, numFrames * 2);
                }
                frameGains[numFrames++] = (int) Math.sqrt(max);
                if (totalFrames > 0
                        && !progressCallback.onProgress(Math.min(1.0, numFrames / totalFrames))) {
                    return;
                }
            }
            ffmpeg.finish();
        } finally {
            frameGains = Arrays.copyOf(frameGains, numFrames);
            in.close();
            ffmpeg.process.destroy();
        }
    }

    /** Reads chunks up to "data", taking the sample rate from "fmt "; false if there is none. */
    private boolean readWavHeader(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        try {
            in.readFully(id);
            in.skipBytes(8);
            while (true) {
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "ISO-8859-1");
                if (chunk.equals("data")) {
                    return sampleRate > 0;
                } else if (chunk.equals("fmt ")) {
                    in.skipBytes(4);
                    sampleRate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(size - 8);
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
        } catch (EOFException e) {
            return false;
        }
    }

    /** Fills buffer unless the stream ends first; returns the bytes read. */
    private static int readFully(DataInputStream in, byte[] buffer) throws IOException {
        int length = 0;
        int read;
        while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
            length += read;
        }
        return length;
    }

    /** One run of the app's ffmpeg; a thread of its own gathers what it prints. */
    private static class Ffmpeg extends Thread {
        final Process process;
        private final StringBuilder log = new StringBuilder();
        private boolean ended;

        Ffmpeg(String... args) throws IOException {
            List<String> command = new ArrayList<>();
            command.add(c.e.a.f.e(AppState.getInstance()));
            command.addAll(Arrays.asList("-nostdin", "-hide_banner", "-nostats"));
            command.addAll(Arrays.asList(args));
            process = new ProcessBuilder(command).start();
            start();
        }

        @Override
        public void run() {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    synchronized (log) {
                        log.append(line).append('\n');
                        log.notifyAll();
                    }
                }
            } catch (IOException e) {
                synchronized (log) {
                    log.append(e.getMessage()).append('\n');
                }
            } finally {
                synchronized (log) {
                    ended = true;
                    log.notifyAll();
                }
            }
        }

        /** The input's length, which ffmpeg prints before any output; 0 if it prints none. */
        double durationSeconds() throws IOException {
            synchronized (log) {
                while (log.indexOf("Duration:") < 0 && !ended) {
                    try {
                        log.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                Matcher m = DURATION.matcher(log);
                if (!m.find()) {
                    return 0;
                }
                return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                        + Double.parseDouble(m.group(3));
            }
        }

        /** Waits for ffmpeg to end; if it failed, throws its last message. */
        void finish() throws IOException {
            try {
                int exitCode = process.waitFor();
                join();
                if (exitCode == 0) {
                    return;
                }
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            String text = log.toString().trim();
            if (text.contains("No space left on device")) {
                throw new IOException("No space left on device");
            }
            throw new IOException(text.substring(text.lastIndexOf('\n') + 1));
        }
    }
}
