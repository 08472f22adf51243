package wa.vdostatus.maker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import wa.vdostatus.maker.audio.SoundFile;

/**
 * Draws a SoundFile's gains, one line per pixel, the selection brighter, and the playback line.
 * A zoom level chosen by the song's length sets how many pixels a frame takes (2, 1, 1/2 or 1/4),
 * so a position on the waveform is a pixel: pixel p is frame p / zoom. The screen scrolls and
 * selects through setParameters and hears touches through WaveformListener.
 */
public class WaveformView extends View {

    /** What the waveform reports to the screen that shows it. */
    public interface WaveformListener {
        void onTouchDown(float x);

        void onTouchMove(float x);

        /** The finger was lifted without a fling. */
        void onTouchUp();

        void onFling(float velocityX);

        /** Drawn: the screen steps its scrolling, playback and marker placement. */
        void onWaveformDraw();
    }

    private static final double[] ZOOM_FACTORS = {2.0, 1.0, 0.5, 0.25};
    private static final int[] ZOOM_MIN_FRAMES = {0, 300, 1000, 5000};

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private WaveformListener listener;

    private int sampleRate;
    private int samplesPerFrame;
    private double zoomFactor;
    private double[] heights;
    private int selectionStart;
    private int selectionEnd;
    private int offset;
    private int playbackPos = -1;
    private float density = 1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        selectedPaint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
        unselectedPaint.setColor(Color.rgb(0x75, 0x75, 0x75));
        borderPaint.setColor(Color.WHITE);
        playbackPaint.setColor(Color.rgb(0xff, 0x52, 0x52));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.onFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the song's frames: picks the zoom level (the longer the song, the fewer pixels a
     * frame) and scales the gains to heights from 0 to 1, one per pixel.
     */
    public void setSoundFile(SoundFile soundFile) {
        sampleRate = soundFile.getSampleRate();
        samplesPerFrame = soundFile.getSamplesPerFrame();
        int numFrames = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        int level = ZOOM_MIN_FRAMES.length - 1;
        while (numFrames <= ZOOM_MIN_FRAMES[level] && level > 0) {
            level--;
        }
        zoomFactor = ZOOM_FACTORS[level];
        int maxGain = 1;
        for (int i = 0; i < numFrames; i++) {
            maxGain = Math.max(maxGain, gains[i]);
        }
        heights = new double[(int) (numFrames * zoomFactor)];
        int framesPerPixel = Math.max(1, (int) (1 / zoomFactor));
        for (int p = 0; p < heights.length; p++) {
            int first = (int) (p / zoomFactor);
            int sum = 0;
            for (int f = first; f < first + framesPerPixel; f++) {
                sum += gains[f];
            }
            heights[p] = (double) sum / framesPerPixel / maxGain;
        }
        playbackPos = -1;
        invalidate();
    }

    /** Line widths and the gap above and below the waveform scale with the screen density. */
    public void setDensity(float density) {
        this.density = density;
        borderPaint.setStrokeWidth(density);
        playbackPaint.setStrokeWidth(2 * density);
    }

    public boolean isInitialized() {
        return heights != null;
    }

    /** Pixels across the whole song at the current zoom level. */
    public int getMaxPos() {
        return heights.length;
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (zoomFactor * seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels * (double) samplesPerFrame / (sampleRate * zoomFactor);
    }

    public int millisecondsToPixels(int msecs) {
        return (int) (msecs * zoomFactor * sampleRate / (1000.0 * samplesPerFrame) + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * 1000.0 * samplesPerFrame / (sampleRate * zoomFactor) + 0.5);
    }

    /** The selection's start and end pixels and the first pixel shown at the left edge. */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /** The pixel being played, or -1 for none. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights == null) {
            return;
        }
        int width = getMeasuredWidth();
        int centre = getMeasuredHeight() / 2;
        int halfHeight = centre - (int) (12 * density);
        for (int x = 0; x < width && offset + x < heights.length; x++) {
            int pos = offset + x;
            if (pos < 0) {
                continue;
            }
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
            int h = (int) (heights[pos] * halfHeight);
            canvas.drawLine(x, centre - h - 1, x, centre + h + 1, paint);
            if (pos == playbackPos) {
                canvas.drawLine(x, 0, x, getMeasuredHeight(), playbackPaint);
            }
        }
        canvas.drawLine(selectionStart - offset, 0, selectionStart - offset, getMeasuredHeight(), borderPaint);
        canvas.drawLine(selectionEnd - offset, 0, selectionEnd - offset, getMeasuredHeight(), borderPaint);
        if (listener != null) {
            listener.onWaveformDraw();
        }
    }
}
