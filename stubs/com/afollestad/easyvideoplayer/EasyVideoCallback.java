// Stand-in for the customised EasyVideoPlayer the app was built with (not served): a video view
// that plays through android.media.MediaPlayer, with previous, play/replay, next and back buttons,
// and calls back as the app expects.
package com.afollestad.easyvideoplayer;

import android.net.Uri;
import android.widget.ImageButton;

public interface EasyVideoCallback {
    void onBackNavigation();

    void onPreviousVideo(ImageButton previousButton);

    void onNextVideo(ImageButton previousButton);

    void onVideoPrepared(EasyVideoPlayer player, Uri source);

    void onPreparing(EasyVideoPlayer player);

    void onVideoComplete(EasyVideoPlayer player, ImageButton replayButton, ImageButton previousButton, ImageButton nextButton);

    void onCompletion(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onSubmit(EasyVideoPlayer player);

    void onRetry(EasyVideoPlayer player, Uri source);

    void onPlayerReady(EasyVideoPlayer player);

    void onPlayerError(EasyVideoPlayer player, Exception e);

    void onPaused(EasyVideoPlayer player);
}
