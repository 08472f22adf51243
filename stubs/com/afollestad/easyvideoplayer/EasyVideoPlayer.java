// Stand-in for the customised EasyVideoPlayer the app was built with (not served): a video view
// that plays through android.media.MediaPlayer, with previous, play/replay, next and back buttons,
// and calls back as the app expects.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.IOException;

public class EasyVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    /** Set once playback has been started, cleared by the app when a video completes. */
    public static boolean isPlaybackStarted;

    private final MediaPlayer player = new MediaPlayer();
    private final LinearLayout controls;
    private final ImageButton backButton;
    private final ImageButton previousButton;
    private final ImageButton playButton;
    private final ImageButton nextButton;
    private EasyVideoCallback callback;
    private Uri source;
    private boolean prepared;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER);
        backButton = addButton(android.R.drawable.ic_menu_revert);
        previousButton = addButton(android.R.drawable.ic_media_previous);
        playButton = addButton(android.R.drawable.ic_media_play);
        nextButton = addButton(android.R.drawable.ic_media_next);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackNavigation();
            }
        });
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPreviousVideo(previousButton);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNextVideo(previousButton);
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                callback.onPlayerReady(EasyVideoPlayer.this);
                callback.onVideoPrepared(EasyVideoPlayer.this, source);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
                callback.onCompletion(EasyVideoPlayer.this);
                callback.onVideoComplete(EasyVideoPlayer.this, playButton, previousButton, nextButton);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                callback.onBuffering(percent);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                callback.onPlayerError(EasyVideoPlayer.this, new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
    }

    private ImageButton addButton(int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        controls.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setThemeColor(int color) {
        controls.setBackgroundColor(color);
    }

    /** Prepares the video at the Uri; the callback hears onVideoPrepared when it can start. */
    public void setSource(Uri source) {
        this.source = source;
        prepared = false;
        player.reset();
        try {
            player.setDataSource(getContext(), source);
            callback.onPreparing(this);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            callback.onPlayerError(this, e);
        }
    }

    public Uri getSource() {
        return source;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void start() {
        if (prepared) {
            player.start();
            isPlaybackStarted = true;
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            playButton.setImageResource(android.R.drawable.ic_media_play);
            callback.onPaused(this);
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    public void hidePreviousButton() {
        previousButton.setVisibility(View.INVISIBLE);
    }

    public void hideNextButton() {
        nextButton.setVisibility(View.INVISIBLE);
    }

    public void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
    }

    public void enableControls(boolean enabled) {
        for (int i = 0; i < controls.getChildCount(); i++) {
            controls.getChildAt(i).setEnabled(enabled);
        }
    }

    public void showControls() {
        controls.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release();
    }
}
