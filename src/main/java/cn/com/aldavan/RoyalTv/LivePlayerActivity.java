/*
 * Collects the channels of the category named by the "tv_category_id" extra, finds the passed
 * channel's position among them, and plays it through VLCPlayer with this activity as the state
 * callback. The key handler moves index around that list with wrap-around and replays. The
 * callbacks only log, except error, which shows the notplay text.
 */
package cn.com.aldavan.RoyalTv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.entity.ColumnRoot;
import cn.com.aldavan.RoyalTv.entity.StreamItem;
import cn.com.aldavan.RoyalTv.player.VLCPlayer;
import cn.com.aldavan.RoyalTv.player.VLCplyStaBack;
import cn.com.aldavan.common.utils.ToastTools;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the "stream_item" channel; DPAD up and down switch to the previous and next channel of
 * its category, the list LiveColumnFragment publishes in columnMap under "live".
 */
public class LivePlayerActivity extends Activity implements VLCplyStaBack {

    private VLCPlayer player;
    private TextView channelNum;
    private List<StreamItem> channels = new ArrayList<StreamItem>();
    /**
     * Position of the playing channel in channels; stays 0 when the passed channel is not found.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_live);
        RoyalTvApplication.getInstance().addActivity(this);
        player = (VLCPlayer) findViewById(R.id.live_player);
        channelNum = (TextView) findViewById(R.id.channel_num);

        StreamItem item = (StreamItem) getIntent().getSerializableExtra("stream_item");
        String categoryId = getIntent().getStringExtra("tv_category_id");
        // Null when no live columns are stored, which leaves channels empty for the fallback
        // below; entries are cast to ColumnRoot.
        List live = RoyalTvApplication.getInstance().columnMap.get("live");
        if (live != null) {
            for (Object o : live) {
                ColumnRoot root = (ColumnRoot) o;
                // Every column with a matching id is appended, so two such columns give one joined
                // list.
                if (root.getId().equals(categoryId)) {
                    channels.addAll(root.getList());
                }
            }
        }
        // There is no break, so if the channel appears twice the last position wins.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(item.getId())) {
                index = i;
            }
        }
        // The fallback keeps the list non-empty, which the modulo in onKeyDown needs; up and down
        // then replay the one channel.
        if (channels.isEmpty()) {
            channels.add(item);
        }
        playChannel(item);
    }

    private void playChannel(StreamItem item) {
        KLog.i("play channel " + item.getNumber() + " " + item.getStreaming_url());
        channelNum.setText(item.getNumber() + " " + item.getCaption());
        player.initPlayer(this, this, Uri.parse(item.getStreaming_url()));
        player.play();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            int step = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1;
            // Adding the size keeps the result non-negative: with 5 channels, up at index 0 gives
            // (0 - 1 + 5) % 5 = 4, the last, and down at 4 gives (4 + 1 + 5) % 5 = 0.
            index = (index + step + channels.size()) % channels.size();
            playChannel(channels.get(index));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        player.destroy();
        RoyalTvApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void stopped() {
        KLog.i("live stopped");
    }

    @Override
    public void playing(long totalLength) {
        KLog.i("live playing");
    }

    @Override
    public void pause() {
        KLog.i("live paused");
    }

    @Override
    public void error() {
        ToastTools.showToast(this, getString(R.string.notplay));
    }

    @Override
    public void end() {
        KLog.i("live end");
    }

    @Override
    public void buffering(int previousBuffering) {
    }
}
