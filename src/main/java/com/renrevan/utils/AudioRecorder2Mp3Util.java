package com.renrevan.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dorredor.moa.utils.XJLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone (16-bit mono PCM) into the raw file; stopRecordingAndConvertFile then
 * writes the second file. No MP3 encoder is available here, so that file gets the recorded PCM as a
 * WAV (RIFF header + samples) under the name given; MediaPlayer and the server read it by its
 * content. startRecording after a stop appends to the raw file.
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

	/** Stops recording and writes the raw PCM as a WAV into the second file. */
	public boolean stopRecordingAndConvertFile() {
		stopRecording();
		File raw = new File(rawPath);
		if (!raw.exists()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(raw);
			OutputStream out = new FileOutputStream(mp3Path);
			try {
				writeWavHeader(out, raw.length());
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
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

	private static void writeWavHeader(OutputStream out, long dataLength) throws IOException {
		int channels = 1;
		int bits = 16;
		int byteRate = SAMPLE_RATE * channels * bits / 8;
		out.write("RIFF".getBytes("US-ASCII"));
		writeInt(out, (int) (36 + dataLength));
		out.write("WAVEfmt ".getBytes("US-ASCII"));
		writeInt(out, 16);
		writeShort(out, 1); // PCM
		writeShort(out, channels);
		writeInt(out, SAMPLE_RATE);
		writeInt(out, byteRate);
		writeShort(out, channels * bits / 8);
		writeShort(out, bits);
		out.write("data".getBytes("US-ASCII"));
		writeInt(out, (int) dataLength);
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v);
		out.write(v >> 8);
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
