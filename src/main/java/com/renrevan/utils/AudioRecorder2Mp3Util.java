package com.renrevan.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dorredor.moa.utils.XJLogUtils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone (16-bit mono PCM) into the raw file; stopRecordingAndConvertFile then
 * encodes it as MP3 (jump3r, a Java port of LAME) into the second file. startRecording after a stop
 * appends to the raw file.
 */
public class AudioRecorder2Mp3Util {

	/** cleanFile flags: the raw file, the converted file, or both (3). */
	public static final int RAW = 1;
	public static final int MP3 = 2;

	/** 44.1 kHz is the one rate every device records at. */
	private static final int SAMPLE_RATE = 44100;

	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord;
	private int bufferSize;
	private Thread recordThread;
	private volatile boolean isRecording;

	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	/** Starts recording into the raw file; false when already recording or the microphone fails. */
	public boolean startRecording() {
		if (isRecording) {
			return false;
		}
		if (audioRecord == null) {
			bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize <= 0) {
				bufferSize = SAMPLE_RATE * 2;
			}
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		}
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			XJLogUtils.logE("录音设备初始化失败");
			return false;
		}
		final OutputStream out;
		try {
			out = new FileOutputStream(rawPath, true);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				try {
					while (isRecording) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						if (read > 0) {
							out.write(buffer, 0, read);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		recordThread.start();
		return true;
	}

	/** Stops recording and encodes the raw PCM as MP3 into the second file. */
	public boolean stopRecordingAndConvertFile() {
		stopRecording();
		File raw = new File(rawPath);
		if (!raw.exists()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(raw);
			OutputStream out = new FileOutputStream(mp3Path);
			LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1,
					true, false), 64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
			try {
				byte[] buffer = new byte[encoder.getPCMBufferSize()];
				byte[] mp3 = new byte[encoder.getMP3BufferSize()];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(buffer, 0, len, mp3));
				}
				out.write(mp3, 0, encoder.encodeFinish(mp3));
			} finally {
				encoder.close();
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void stopRecording() {
		if (isRecording) {
			isRecording = false;
			audioRecord.stop();
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Deletes the files named by the flags: RAW (1), MP3 (2), or both (3). */
	public void cleanFile(int cleanFlag) {
		if ((cleanFlag & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((cleanFlag & MP3) != 0) {
			new File(mp3Path).delete();
		}
	}

	/** Stops any recording and frees the microphone. */
	public void close() {
		stopRecording();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
