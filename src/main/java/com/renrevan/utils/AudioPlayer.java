/*
 * Plays an audio file through one MediaPlayer per instance, optionally downloading it first with
 * xUtils HttpUtils. Download callbacks and one constructor post messages to a Handler, which on
 * Message_OK calls play with the stored path field and on Message_FAULT shows a toast using the
 * stored context. getInstance lazily builds a shared instance; play, pause and stop all act on the
 * same mPlayer.
 */
package com.renrevan.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorredor.moa.BoyuApplication;
import com.dorredor.moa.utils.XJLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

//播放远端录音文件
public class AudioPlayer {
    /**
     * Message codes shared by the download callbacks and handleMessage.
     */
    private static final int Message_OK = 100;
    private static final int Message_FAULT = 101;
    private static final int Message_precent = 102;
    /**
     * Created with the instance and reused by every play call through reset.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * getInstance builds this with the no-argument constructor, so context is the application's
     * and path is empty.
     */
    private static AudioPlayer _instance = null;

    Context context;

    public AudioPlayer() {
        // The failure toast (Message_FAULT) needs a context.
        this.context = BoyuApplication.getInstance();
    }

    /**
     * Queues Message_OK at once, so play(path) runs later on the handler's thread, not inside this
     * constructor; handler and path already exist because field initializers run before the
     * constructor body.
     */
    public AudioPlayer(Context context, String path) {
        this.context = context;
        this.path = path;
        Message message = Message.obtain();
        message.what = Message_OK;
        handler.sendMessage(message);
    }

    /**
     * Stores context and path only; url is not kept, so playback needs a separate downFile or play
     * call.
     */
    public AudioPlayer(Context context, String url, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * Builds the shared instance on the first call; later calls return the same object.
     */
    public static AudioPlayer getInstance() {
        if (_instance == null)
            _instance = new AudioPlayer();
        return _instance;
    }


    /**
     * 播放
     *
     * @param path 参数url，可以为本地路径，或者服务器录音文件路径
     */
    public void play(String path) {
        XJLogUtils.logE("录音文件完整路径：" + path);
        try {
            // Only a player that is not currently playing is reset and loaded; a call during
            // playback does nothing.
            if (!mPlayer.isPlaying()) {
                // reset returns the player to the idle state, which setDataSource requires after
                // any earlier use.
                mPlayer.reset();
                mPlayer.setDataSource(path);
                // Preparation is asynchronous, so playback starts in onPrepared, not in this
                // method.
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mp.isPlaying()) mp.stop();
                        mp.start();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if (mPlayer.isPlaying())
            mPlayer.pause();
    }

    public void stop() {
        if (mPlayer.isPlaying()) mPlayer.stop();
    }

    /** Frees the media player; this object plays nothing after it. */
    public void release() {
        mPlayer.release();
    }

    String path = "";

    /**
     * 根据录音URL下载录音文件到本地路径
     *
     * @param url    远端录音URL
     * @param target 保存到本地的文件路径
     */
    public void downFile(String url, String target) {
        // A null or empty target returns without downloading.
        if (TextUtils.isEmpty(target)) return;
        File file = new File(target);
        // Any existing file at target is deleted before the download writes it.
        if (file != null && file.exists()) file.delete();
        HttpUtils httpUtils = new HttpUtils();
        XJLogUtils.logE("下载路径     >>" + url);
        httpUtils.download(url, target,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Message message = Message.obtain();
                        message.what = Message_OK;
                        // Success plays the path field, not target.
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message message = Message.obtain();
                        message.what = Message_FAULT;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        Message message = Message.obtain();
                        // Percent done, e.g. current 500 of total 2000 gives 50000 / 2000 = 25.
                        int cent = (int) ((current * 100) / total);
                        message.what = Message_precent;
                        message.arg1 = cent;
                        handler.sendMessage(message);
                    }
                });

    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this AudioPlayer, and handleMessage runs on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Message_OK:
                    play(path);
                    break;
                case Message_FAULT:
                    Toast.makeText(context, "网络故障", Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };
}
