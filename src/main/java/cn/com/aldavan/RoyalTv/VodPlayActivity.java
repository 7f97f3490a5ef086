/*
 * Plays the movie from the "movie_item" extra and keeps its controls in step with the player
 * through the VLCplyStaBack callbacks. playing sets the total label and the seek bar's range,
 * shows the pause icon and starts progress on the handler; pause and stopped remove it again. User
 * drags on the bar seek the player. The play button and the centre key both toggle between play
 * and pause, and the end of the movie closes the screen.
 */
package cn.com.aldavan.RoyalTv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.entity.MovieItem;
import cn.com.aldavan.RoyalTv.player.VLCPlayer;
import cn.com.aldavan.RoyalTv.player.VLCplyStaBack;
import cn.com.aldavan.common.utils.ToastTools;

import com.socks.library.KLog;

/**
 * Plays the "movie_item" movie with its controls: name, play/pause, elapsed and total time and a
 * seek bar.
 */
public class VodPlayActivity extends Activity implements VLCplyStaBack {

    private VLCPlayer player;
    private ImageButton playBut;
    private SeekBar seekBar;
    private TextView playTime;
    private TextView totalTime;
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms, so only removeCallbacks stops it; each path that leaves
     * playback removes it.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            long time = player.getPlayTime();
            playTime.setText(VLCPlayer.getTimeFormat(time));
            // Uses the same units as the maximum set in playing, so the thumb sits at the play
            // time divided by the total length.
            seekBar.setProgress((int) time);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        RoyalTvApplication.getInstance().addActivity(this);
        player = (VLCPlayer) findViewById(R.id.vod_player);
        playBut = (ImageButton) findViewById(R.id.playbut);
        seekBar = (SeekBar) findViewById(R.id.pro_seekbar);
        playTime = (TextView) findViewById(R.id.play_time);
        totalTime = (TextView) findViewById(R.id.total_time);

        MovieItem movie = (MovieItem) getIntent().getSerializableExtra("movie_item");
        ((TextView) findViewById(R.id.text_vod_name)).setText(movie.getCaption());
        playBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                // The bar's own setProgress calls from progress also arrive here, with fromUser
                // false, and must not be sent back to the player as seeks.
                if (fromUser) {
                    player.setMovieTime(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        KLog.i("play movie " + movie.getV_url());
        player.initPlayer(this, this, Uri.parse(movie.getV_url()));
        player.play();
    }

    private void togglePlay() {
        // Only the player's state changes here; the button icon follows through the playing and
        // pause callbacks.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlay();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removed before the player is destroyed, so a pending tick cannot read a destroyed
        // player.
        handler.removeCallbacks(progress);
        player.destroy();
        RoyalTvApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void playing(long totalLength) {
        totalTime.setText(VLCPlayer.getTimeFormat(totalLength));
        seekBar.setMax((int) totalLength);
        playBut.setImageResource(R.drawable.media_pause);
        // Removing before posting keeps a single loop when playing fires again, for example after
        // a pause, instead of two updates per second.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    @Override
    public void pause() {
        handler.removeCallbacks(progress);
        playBut.setImageResource(R.drawable.media_play);
    }

    @Override
    public void stopped() {
        handler.removeCallbacks(progress);
    }

    @Override
    public void end() {
        // Closing the screen runs onDestroy, which stops progress and releases the player.
        finish();
    }

    @Override
    public void error() {
        ToastTools.showToast(this, getString(R.string.notplay));
    }

    @Override
    public void buffering(int previousBuffering) {
    }
}
