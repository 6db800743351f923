package com.pelmefen.godnames;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video link of a book page, given as the "Url" extra, with media controls; back
 * returns to the book.
 */
public class VideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        VideoView videoView = (VideoView) findViewById(R.id.scr_video_view);
        MediaController controller = new MediaController(this);
        // Anchoring to the video view places the controls over the video.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The "Url" extra must be present, because Uri.parse does not accept null.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("Url")));
        videoView.start();
    }
}
