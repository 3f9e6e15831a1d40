/*
 * Plays one URL with a MediaPlayer drawn on a SurfaceView. initData creates the player and
 * prepares it asynchronously, and the player starts itself once ready. The surface callbacks
 * attach and detach its display as the surface comes and goes, and onDestroy releases it. A player
 * error or a setup failure shows a toast and removes the fragment.
 */
package cn.lanbedor.ibst;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.lanbedor.ibst.Utils.EventUtil;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Event;

/**
 * Full-screen player for one lesson URL. At the end of the video it posts
 * MessageEvent(VIDEO_COMPLETION) and closes; Back closes it and stops the video.
 */
public class PlayFragment extends UIFragment implements SurfaceHolder.Callback {
    /**
     * Other screens match the completion event's message against this same public constant.
     */
    public static final String VIDEO_COMPLETION = "video_completion";
    private static final String PLAY_URL = "play_url";
    /**
     * Null before initData and after onDestroy; the surface callbacks check for that.
     */
    private MediaPlayer mediaPlayer;

    public static PlayFragment newInstance(String url) {
        PlayFragment fragment = new PlayFragment();
        Bundle args = new Bundle();
        args.putString(PLAY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ((SurfaceView) view.findViewById(R.id.video_surface)).getHolder().addCallback(this);
    }

    @Override
    protected void initData() {
        mediaPlayer = new MediaPlayer();
        // start is called from onPrepared because prepareAsync returns before the stream is ready,
        // and start is not valid while preparing.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The event is posted before removal, so subscribers learn of the end even though
                // this fragment is leaving.
                EventUtil.sendEvent(new Event.MessageEvent(VIDEO_COMPLETION));
                removeFragment();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MToast.shortToast("视频播放失败");
                removeFragment();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and post a false completion event.
                return true;
            }
        });
        try {
            // The arguments must hold PLAY_URL, so create the fragment through newInstance; a null
            // or bad URL lands in the catch below.
            mediaPlayer.setDataSource(getHoldingActivity(), Uri.parse(getArguments().getString(PLAY_URL)));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            MToast.shortToast("视频播放失败");
            removeFragment();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player may already be released, and then setDisplay is skipped.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaching keeps the player from drawing to a destroyed surface; playback itself is
            // not stopped here.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // release frees the decoder, and nulling the field tells the surface callbacks it is
            // gone.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
