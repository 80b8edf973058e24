/*
 * Plays the file named by the "video" intent extra on a SurfaceView through the native
 * VideoPlayerTest, as part of a playlist of XcVideo records read with DBDao, either by "xc_id" or
 * by the file name's first ten characters. play runs findNextVideo, which initializes the player
 * and seeks to the saved position, and then playVideo, which starts PlayThread. The thread renders
 * frames and posts elapsed seconds to MyHandler, which updates the seek bar and time label on the
 * main thread. The int flags isPlaying and isStop are shared by the UI and render threads and
 * drive pause and stop. When a video ends, the thread posts "start" and the handler plays the next
 * entry, wrapping to the first; onPause stores the position on the record and closes the player.
 */
package com.example.ffmpegtest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.moa.R;
import com.dorredor.moa.beans.XcVideo;
import com.dorredor.moa.mywork.dao.DBDao;
import com.dorredor.moa.utils.FileUtils;
import com.dorredor.moa.utils.TimeUtils;
import com.example.ffmpegtest.utils.VideoPlayerTest;
import com.example.ffmpegtest.view.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends Activity {
	static String TAG = "VideoPlayer2Activity";
	Context context = this;
	/**
	 * 1 lets PlayThread render and 0 makes it spin without rendering (pause); isStop set to 1 ends
	 * the render loop and forces the next play to re-initialize the player.
	 */
	int isPlaying = 0; //1 isplaing
	int isStop = 0;
	int result = 0;
	/**
	 * Last value returned by player.render; 0 together with isStop marks that the player must be
	 * initialized again.
	 */
	int current_second = 0;
	int seekSecond;
	boolean flag_seekFrame = false;
	String currentVideoFile = "";
	String currentVideoId = "";

	/**
	 * True once player.init has run since the last close; onPause closes the player only when it
	 * is set, and seek-bar releases are ignored while it is clear.
	 */
	boolean isprepare = false;

	int video_duration;
	/**
	 * Position in seconds, written by the render thread and read on the main thread for saving and
	 * seeking.
	 */
	int playTime = 0;

	static {
		// Loaded once when the class is initialized; if any library is missing, System.loadLibrary
		// throws UnsatisfiedLinkError and the activity class fails to load.
		System.loadLibrary("avutil-54");
		System.loadLibrary("swresample-1");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swscale-3");
		System.loadLibrary("postproc-53");
		System.loadLibrary("avfilter-5");
		System.loadLibrary("avdevice-56");
		System.loadLibrary("encode");
	}

	VideoView videoView;

	private final static int MSG_ChangeText = 1000;
	/**
	 * Static, so each onCreate replaces it with a handler bound to the newest activity.
	 */
	static MyHandler handler;

	Thread thread;
	Surface surface;

	SeekBar seekBar;
	TextView tvTime;
	TextView tvVideoLength;
	TextView tvVideoName;
	ImageView play_button;
	VideoPlayerTest player;
	DBDao dao;
	ArrayList<FileUtils.FileData> list;
	List<XcVideo> videolist;
	XcVideo video;
	int videoIndex;
	int previousTime;
	boolean tracking = false;
	
	@Override
	protected void onPause() {
		Log.e("------", "------onPause--------");
		
		isStop = 1;
		isPlaying = 0;
		play_button.setBackgroundResource(R.drawable.start);
		// Stores the current second on the playing record so that a later non-tracking play seeks
		// back to it.
		XcVideo mVideo = dao.selectFirstWhere(XcVideo.class, "id", currentVideoId);
		if (mVideo != null) {
			mVideo.setProcessTime(playTime);
			dao.update(mVideo);
		}
		if (player != null && isprepare) {
			player.close();
		}
		isprepare = false;
		if (thread != null) {
			// Drops the reference without joining; the loop ends on its own once it reads isStop.
			thread = null;
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.e("------", "------onDestroy--------");
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_player);
		player = new VideoPlayerTest();
		initView();
		initData();
		initListener();
		Log.e("--------", "---onCreate-----");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("--------", "---onResume-----");

	}

	private void initData() {
		handler = new MyHandler(this);
	}

	private void initView() {
		play_button = (ImageView) findViewById(R.id.play_button);
		play_button.setBackgroundResource(R.drawable.start);

		videoView = (VideoView) findViewById(R.id.video_view);
		tvTime = (TextView) findViewById(R.id.tvTime);

		tvTime.setText("00:00:00");
		tvTime.setVisibility(View.GONE);
		tvTime.setTextColor(getResources().getColor(R.color.white));

		tvVideoLength = (TextView) findViewById(R.id.tvVideoLength);
		tvVideoLength.setText("00:00:00");
		tvVideoLength.setTextColor(getResources().getColor(R.color.white));

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setProgress(0);

		tvVideoName = (TextView) findViewById(R.id.tvVideoName);
	}

	private void initListener() {
		// The extra must be present, with a dot in its name, and the file name must be at least
		// ten characters long, because it is dereferenced and sliced before the empty check below.
		String filePath = getIntent().getStringExtra("video");
		int index = filePath.lastIndexOf(File.separatorChar);
		String fileName = filePath.substring(index + 1, filePath.length());
		String date = fileName.substring(0, 10);

		String xc_id = getIntent().getStringExtra("xc_id");

		dao = new DBDao(getApplicationContext());
		if (!TextUtils.isEmpty(xc_id)) {
			videolist = dao.selectWhereBySort(XcVideo.class, "xc_id", xc_id,
					"name");
		} else {
			videolist = dao.selectListWhereBySort(XcVideo.class, "name", date
					+ "%", "name");
		}

		// 去掉本地已不存在的视频
		for (int i = 0; i < videolist.size(); i++) {
			File sdcard_file = new File(videolist.get(i).getPath());
			if (!sdcard_file.exists()) {
				// Stepping i back re-checks the element that shifted into slot i; for [a, b] with
				// a missing, b moves to 0 and is still tested.
				videolist.remove(i);
				i--;
			}
		}
		if (videolist.size() > 0) {
			for (int i = 0; i < videolist.size(); i++) {
				// Picks the record whose name equals the opened file; if none matches, videoIndex
				// stays 0 and video stays null.
				if (videolist.get(i).getName().equals(fileName)) {
					video = videolist.get(i);
					tvVideoName.setText(video.getName());
					int processTime = video.getProcessTime();
					System.out.println("播放video进度:  " + processTime);
					playTime = processTime;
					videoIndex = i;
					break;
				}
			}
		}
		if (!TextUtils.isEmpty(filePath)) {
			// Compares the lower-cased extension, so "clip.MP4" gives ".mp4" and is accepted.
			String type = filePath.substring(filePath.lastIndexOf("."),
					filePath.length()).toLowerCase();
			if (type.equals(".mp4") || type.equals(".ts")
					|| type.equals(".wmv") || type.equals(".avi")
					|| type.equals(".mov") || type.equals(".mpg")
					|| type.equals(".flv")) {
				currentVideoFile = filePath;
			} else {
				Toast.makeText(context, "不能识别视频的视频", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else {
			return;
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (!isprepare) {
					return;
				}
				// Setting isStop ends the running thread and makes findNextVideo re-initialize;
				// play(true) keeps the dragged second instead of the saved one.
				isStop = 1;
				playTime = seekBar.getProgress();
				play(true);
			
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Only pauses rendering while dragging; nothing is seeked until the finger lifts.
				isPlaying = 0;
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// Updates the time label live during a drag by going through the same handler
					// path that the render thread uses.
					sendMessage(progress);
				}
			}
		});

		SurfaceHolder holder = videoView.getHolder();

		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Paints a placeholder image on the fresh surface before any frame has been
				// rendered.
				Canvas canvas = holder.lockCanvas(); // 先锁定当前surfaceView的画布
                Bitmap bmp = BitmapFactory.decodeResource(
                 getResources(),R.drawable.video_background); // 然后创建一个位图对象,从一个资源文件中加载进来
                canvas.drawColor(Color.BLACK); // 然后绘制黑色就可以清屏了
                canvas.drawBitmap(bmp, 0, 0, null); // 再将最初的位图绘制上去
                holder.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

		});
		play_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (surface == null) {
					// The surface is captured on the first tap and reused for every later init and
					// render.
					surface = videoView.getHolder().getSurface();
				}
				tvTime.setVisibility(View.VISIBLE);
				if (isPlaying == 1) {
					isPlaying = 0;
					play_button.setBackgroundResource(R.drawable.start);
				} else {
					// When paused mid-video, isStop is 0 and current_second is non-zero, so
					// findNextVideo does not re-initialize and the existing thread simply resumes.
					play(false);
				}
			}
		});
	}

	private void play(boolean tracking) {
		isPlaying = 1;
		// Wraps to the first entry after the last one, so the playlist loops.
		if (videoIndex >= videolist.size()) {
			videoIndex = 0;
		}
		findNextVideo(tracking);

		// init's return value divided by a million is used as seconds for the seek-bar maximum and
		// the label: 125000000 gives 125.
		video_duration = result / 1000000;

		playVideo();
	}

	private void findNextVideo(boolean tracking) {
		if (videolist.size() > 0) {
			for (int i = videoIndex; i < videolist.size(); i++) {
				video = videolist.get(videoIndex); // the field, which PlayThread saves the position of
					currentVideoFile = video.getPath();
					play_button
							.setBackgroundResource(R.drawable.pause);
					// Re-initializes only for a fresh start or after a stop or seek; a plain
					// resume leaves the player untouched.
					if (current_second == 0 || isStop == 1) {
						current_second = 0;
						isStop = 1;
						result = player.init(currentVideoFile, surface);
						isprepare = true;
						tvVideoName.setText(video.getName());
						currentVideoId = video.getId();
						if (tracking) {
							//
						} else {
							playTime = video.getProcessTime();
						}
						
						// Seeks to the saved second, for example 42, and moves the bar to match;
						// playTime is then cleared because the thread recomputes it.
						player.seekframe(playTime);
						seekBar.setProgress(playTime);
						playTime = 0;
						// A positive result counts as a successful open; otherwise videoIndex
						// advances and the loop tries the next entry.
						if (result > 0) {
							return;
						}
						videoIndex++;
					}
			}
		} else {
			// Without any matching records, the intent's file plays alone from the start and its
			// path is shown as the name.
			result = player.init(currentVideoFile, surface);
			isprepare = true;
			tvVideoName.setText(currentVideoFile);
			playTime = 0;
			player.seekframe(playTime);
			seekBar.setProgress(playTime);
			playTime = 0;
			if (result > 0) {
				return;
			}
		}

	}

	private void playVideo() {
		seekBar.setMax(video_duration);

		TimeUtils timeUtils = new TimeUtils();
		String second = timeUtils.formatSecond(video_duration);
		tvVideoLength.setText(second);
		seekBar.setMax(video_duration);

		// A thread is started only when none is running and the duration is positive, so a failed
		// init (result ≤ 0) starts no playback.
		if (thread == null) {
			if (video_duration > 0) {
				clearVideoController();

				thread = new Thread(new PlayThread());
				thread.setName("video_thread");
				thread.start();

			}
		}

	}

	private void clearVideoController() {
		// Resets the flags that findNextVideo leaves at isStop=1, so the new loop runs.
		isStop = 0;
		isPlaying = 1;
		current_second = 0;
	}

	class PlayThread implements Runnable {
		@Override
		public void run() {
			// Busy-loops while paused, because isPlaying is polled with no wait.
			while (isStop == 0) {
				if (isPlaying == 1) {
					if (surface == null) {
						return;
					}

					if (flag_seekFrame) {
						player.seekframe(seekSecond);
						flag_seekFrame = false;
					} else {
						current_second = player.render(surface);
						// render's return value is converted by gettime into whole seconds, which
						// are posted only when the second changes and are clamped to the duration.
						playTime = player.gettime(current_second);

						if (previousTime != playTime) {
							if (playTime > video_duration) {
								playTime = video_duration;
							}
							sendMessage(playTime);
							previousTime = playTime;
						}
						
						if (playTime >= video_duration) {
							isStop = 1;
							isPlaying = 0;
							playTime = 0;

							// The position saved on the record held in the video field is 0, so it
							// restarts from the beginning. It is saved before "start" is posted,
							// while video is still the one that ended; a file played without
							// any record (empty list) has none.
							if (video != null) {
								video.setProcessTime(playTime);
								dao.update(video);
							}

							thread = null;
							// The posted "start" runs play(false) on the main thread, which picks
							// this index, or 0 after wrapping.
							videoIndex++;
							Message msgMessage = Message.obtain();
							msgMessage.what = MSG_ChangeText;
							Bundle bundle = new Bundle();
							bundle.putString("text", "start");
							msgMessage.setData(bundle);
							handler.sendMessage(msgMessage);
							
							break;
						}
					}
				}
			}
			// 只清除自己的引用：播完时新一轮的线程可能已经启动
			if (thread == Thread.currentThread()) {
				thread = null;
			}
		}
	}

	private void sendMessage(int second) {
		Message msg = Message.obtain();
		msg.what = MSG_ChangeText;
		Bundle bundle = new Bundle();
		TimeUtils timeUtils = new TimeUtils();
		String time = timeUtils.formatSecond(second);
		bundle.putString("time", time);
		// Carries no "text" key, so the handler only moves the bar and label.
		bundle.putInt("second", second);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isPlaying = 0;
			isStop = 1;
			// isprepare stays set, so onPause closes the player
			try {
				// Blocks the main thread for 500 ms so the render loop can see isStop before
				// finish leads onPause to close the player; the back key then returns false.
				Thread.sleep(500);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive, and messages arriving after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<VideoPlayerActivity> weakReference;

		public MyHandler(VideoPlayerActivity activity) {
			weakReference = new WeakReference<VideoPlayerActivity>(activity);
		}

		public void handleMessage(android.os.Message msg) {
			if (weakReference.get() != null) {
				switch (msg.what) {
				case MSG_ChangeText:
					

					Bundle bundle = msg.getData();
					String text = bundle.getString("text");
					if (!TextUtils.isEmpty(text)) {
						if (text.equals("start")) {
							// 自动播放
							weakReference.get().play_button
									.setBackgroundResource(R.drawable.start);
							weakReference.get().play(false);
						}
					}
					String time = bundle.getString("time");
					// getInt gives 0 when "second" is absent, so a "start" message also resets the
					// bar to 0.
					int seekProgress = bundle.getInt("second");
					
					weakReference.get().seekBar.setProgress(seekProgress);
					if (!TextUtils.isEmpty(time)) {
						weakReference.get().tvTime.setText(time);
					}
					break;
				}

			}
		};
	}
}
