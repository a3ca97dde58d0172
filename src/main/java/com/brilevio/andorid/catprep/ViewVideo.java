/*
 * Sets up the VideoView with a MediaController, gives it the path from the intent and starts
 * playback at once, all in onCreate.
 */
package com.brilevio.andorid.catprep;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file whose path comes as the extra "videofilename", with the usual play,
 * pause and seek controls.
 */
public class ViewVideo extends Activity {

	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_video);
		videoView = (VideoView) findViewById(R.id.video_view);
		MediaController controller = new MediaController(this);
		// Anchoring places the controls over the video view.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoPath(getIntent().getStringExtra("videofilename"));
		videoView.requestFocus();
		videoView.start();
	}
}
