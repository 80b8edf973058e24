package com.example.ffmpegtest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the player draws video frames on (VideoPlayerActivity hands its holder's Surface to
 * the native player).
 */
public class VideoView extends SurfaceView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
