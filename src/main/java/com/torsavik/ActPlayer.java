/*
 * Full-screen player for one local recording: the title line joins the title and date extras, and
 * the VideoView starts playing at once with system media controls.
 */
package com.torsavik;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.aldeza.fldpublicpro.R;

/**
 * Plays one local recording, named by the extras "PlayPathKey", "PlayTitleKey" and
 * "PlayDateTimeKey", with the system media controls.
 */
public class ActPlayer extends Activity {

    public VideoView videoView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_player);

        String path = getIntent().getStringExtra("PlayPathKey");
        String title = getIntent().getStringExtra("PlayTitleKey");
        String dateTime = getIntent().getStringExtra("PlayDateTimeKey");

        TextView titleText = findViewById(R.id.act_player_title);
        // A missing extra shows as empty text, and the date follows the title after two spaces.
        titleText.setText((title == null ? "" : title) + (dateTime == null ? "" : "  " + dateTime));

        videoView = findViewById(R.id.act_player_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused when the screen leaves the foreground; nothing here starts it again,
        // so it resumes through the media controls.
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        // Stops playback before super.onDestroy so the player lets go of the file as the activity
        // is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
