package com.telrilio.org;

import android.media.MediaPlayer;

    /**
     * Rewinds a MediaPlayer to position 0 when playback completes, so it can be started again from
     * the beginning.
     */
    class ReplayOnCompletionListener implements MediaPlayer.OnCompletionListener {
        final CaptureActivity activity;

        ReplayOnCompletionListener(CaptureActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            player.seekTo(0);
        }
    }
