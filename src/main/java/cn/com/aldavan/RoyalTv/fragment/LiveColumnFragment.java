/*
 * Fetches the live channel list once the host activity exists, groups the channels by each one's
 * first category, and shows the categories as radio buttons beside a grid of channels. The
 * response becomes a list of ColumnRoot entries with a FAVORITE entry appended last, and that list
 * is also stored in the application's column map under "live". Checking a radio button maps its
 * view id back to a list index, refills the shared channels list and refreshes the grid. A grid
 * click opens the player, and a long click toggles a favorite. Clicks, long clicks and D-pad
 * selection all report the channel id to the host through its TipCallBack.
 */
package cn.com.aldavan.RoyalTv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.GuideActivity;
import cn.com.aldavan.RoyalTv.LivePlayerActivity;
import cn.com.aldavan.RoyalTv.R;
import cn.com.aldavan.RoyalTv.RoyalTvApplication;
import cn.com.aldavan.RoyalTv.adapter.ChannelAdapter;
import cn.com.aldavan.RoyalTv.data.HttpURLConstant;
import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.RoyalTv.entity.ColumnRoot;
import cn.com.aldavan.RoyalTv.entity.StreamItem;
import cn.com.aldavan.RoyalTv.sql.DBManager;
import cn.com.aldavan.common.utils.PhoneInfoTools;
import cn.com.aldavan.common.utils.ToastTools;
import cn.com.aldavan.common.utils.Tools;
import cn.com.aldavan.common.utils.callback.TipCallBack;

import com.socks.library.KLog;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpClientManager;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveColumnFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private GuideActivity context;
    private LinearLayout progressBar;
    private TextView empty;
    private GridView gridView;
    private RadioGroup group;
    /**
     * Categories from the last response in server order, then the FAVORITE entry; index i belongs
     * to the radio button whose id is i + BASIC_CHANNEL_PAC_ID.
     */
    private List<ColumnRoot> list;
    /**
     * The currently checked category; the long-click handler reads its caption to decide whether
     * to reload favorites and which caption to store with a new favorite.
     */
    private ColumnRoot tempRoot;
    private ChannelAdapter channelAdapter;
    /**
     * One list instance stays shared with the adapter for its whole life: it is cleared and
     * refilled in place, never replaced, so notifyDataSetChanged sees the new contents.
     */
    private List<StreamItem> channels = new ArrayList<StreamItem>();
    private View rootView;
    private Intent intent;
    /**
     * Set from the host activity in onAttach.
     */
    private TipCallBack changeCallBack;

    /**
     * Offset added to each category index to form its radio button id, so ids run 16, 17, 18 and
     * upward; onCheckedChanged subtracts it to recover the index.
     */
    public final int BASIC_CHANNEL_PAC_ID = 16;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        KLog.i("onAttach");
        // The host must implement TipCallBack; any other activity makes attachment fail with an
        // IllegalStateException that has an empty message.
        if (activity instanceof TipCallBack) {
            changeCallBack = (TipCallBack) activity;
        } else {
            throw new IllegalStateException("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KLog.i("onCreate");
        // The cast means only GuideActivity can host this fragment; any other host throws
        // ClassCastException here.
        context = (GuideActivity) getActivity();
    }

    /**
     * Finds the category group, grid, empty-state text and loading view in the inflated layout,
     * and sends D-pad right from the category group to the grid.
     */
    private void initView(View view) {
        group = (RadioGroup) view.findViewById(R.id.package_list);
        group.setNextFocusUpId(48);
        group.setNextFocusRightId(R.id.chanel_list);

        gridView = (GridView) view.findViewById(R.id.chanel_list);
        gridView.setNextFocusUpId(48);
        gridView.setNextFocusRightId(48);

        empty = (TextView) view.findViewById(R.id.package_empty_tv);
        progressBar = (LinearLayout) view.findViewById(R.id.loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KLog.i("Fragment1", "OnCreateView");
        rootView = inflater.inflate(R.layout.fragment_live_column_mobile, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        KLog.i("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        KLog.i("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        KLog.i("onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        KLog.i("onDestroyView");
        super.onDestroyView();
        // Cancels any channel-list request still pending under the "live" tag that getChanellList
        // sets.
        OkHttpClientManager.getInstance().cancelTag("live");
        // A recreated view gets a new grid, which needs its own adapter and listeners.
        channelAdapter = null;
    }

    @Override
    public void onStart() {
        KLog.i("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        KLog.i("onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        KLog.i("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        KLog.i("onPause");
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        KLog.i("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Starts the load only after onCreateView has found the views that the response callback
        // updates.
        getChanellList();
    }

    /**
     * Sends one GET for the channel list, with the activation code, the device serial (sent as
     * both m and s), a key, the action name and the stored package id as query parameters. Each
     * outcome hides the loading view; failures only log or show a toast, and no retry is made.
     */
    private void getChanellList() {
        KLog.i("getChanellList");
        Map<String, String> params = new HashMap<>(8);
        params.put("a", SharedKit.getActivateCode(context));
        params.put("m", PhoneInfoTools.getSerial());
        params.put("s", PhoneInfoTools.getSerial());
        params.put("k", "YOUR_API_KEY");
        params.put("p", "channelsList");
        params.put("package_id", SharedKit.getPackageId(context));
        KLog.i("package_id == " + SharedKit.getPackageId(context));

        new OkHttpRequest.Builder().url(HttpURLConstant.getChannelsList())
                .params(params)
                .addHeader("User-Agent", "okhttp/2.5.0")
                .tag("live")
                .get(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        KLog.e("getChannelsList failed == " + e.getMessage());
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing tv_categories object counts as a failed load: a toast is
                            // shown, and no radio buttons are added.
                            JSONObject categories = object.optJSONObject("tv_categories");
                            if (categories != null) {
                                JSONArray categoriesArray = categories.optJSONArray("tv_category");
                                JSONArray channelArray = object.optJSONArray("tv_channel");
                                List<StreamItem> liveItems = new ArrayList<StreamItem>();
                                // First pass: turns every channel into a StreamItem, reading each
                                // field with optString so that an absent key becomes an empty
                                // string.
                                for (int i = 0; i < channelArray.length(); i++) {
                                    StreamItem item = new StreamItem();
                                    JSONObject objectLiveItem = channelArray.optJSONObject(i);
                                    item.setId(objectLiveItem.optString("id"));
                                    item.setNumber(objectLiveItem.optString("number"));
                                    item.setCaption(objectLiveItem.optString("caption"));
                                    item.setIcon_url(objectLiveItem.optString("icon_url"));
                                    item.setNum_past_epg_days(objectLiveItem.optString("num_past_epg_days"));
                                    item.setNum_future_epg_days(objectLiveItem.optString("num_future_epg_days"));
                                    item.setStreaming_url(objectLiveItem.optString("streaming_url"));
                                    // Only the first category id of each channel is kept, so a
                                    // channel listed in several categories appears under only the
                                    // first. An empty or absent array leaves it in no category.
                                    JSONArray itemCategories = objectLiveItem.optJSONArray("tv_categories");
                                    JSONObject firstCategory = itemCategories == null ? null : itemCategories.optJSONObject(0);
                                    item.setTv_categories(firstCategory == null ? "" : firstCategory.optString("tv_category_id"));
                                    liveItems.add(item);
                                }
                                list = new ArrayList<>();
                                // Second pass: each category collects the channels whose stored
                                // category id equals its own id, so a channel matching no category
                                // shows in none. With 5 categories and 200 channels, that is 1000
                                // comparisons.
                                for (int i = 0; i < categoriesArray.length(); i++) {
                                    ColumnRoot root = new ColumnRoot();
                                    JSONObject objectLiveRoot = categoriesArray.optJSONObject(i);
                                    root.setCaption(objectLiveRoot.optString("caption"));
                                    root.setIcon_url(objectLiveRoot.optString("icon_url"));
                                    root.setId(objectLiveRoot.optString("id"));
                                    List<StreamItem> tempLiveItems = new ArrayList<StreamItem>();
                                    for (int j = 0; j < liveItems.size(); j++) {
                                        if (objectLiveRoot.optString("id").equals(liveItems.get(j).getTv_categories())) {
                                            tempLiveItems.add(liveItems.get(j));
                                        }
                                    }
                                    root.setList(tempLiveItems);
                                    list.add(root);
                                }
                                // FAVORITE is always the last entry, with id "-1" and an empty
                                // list; onCheckedChanged recognises it by that id and loads its
                                // channels from the database instead.
                                ColumnRoot root = new ColumnRoot();
                                root.setCaption("FAVORITE");
                                root.setIcon_url("");
                                root.setId("-1");
                                root.setList(new ArrayList<StreamItem>());
                                list.add(root);
                                // Publishes this same list object in the application-wide column
                                // map under the key "live".
                                RoyalTvApplication.getInstance().columnMap.put("live", list);
                                // Radio buttons are built only now, because addFilmSortView reads
                                // list.
                                addFilmSortView();
                            } else {
                                ToastTools.showToast(context, getString(R.string.get_data_failed));
                            }
                        } catch (JSONException e) {
                            KLog.e(e.getMessage());
                            ToastTools.showToast(context, getString(R.string.get_data_failed));
                        }
                        // Runs after success and after a parse failure alike, so the loading view
                        // goes away either way.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Adds one radio button per list entry, with id index + BASIC_CHANNEL_PAC_ID; three categories
     * plus FAVORITE give ids 16 to 19. The listener is attached before the first button is
     * checked, so checking it runs onCheckedChanged and fills the grid.
     */
    private void addFilmSortView() {
        for (int i = 0; i < list.size(); i++) {
            RadioButton radio = (RadioButton) LayoutInflater.from(context)
                    .inflate(R.layout.package_item, group, false);
            radio.setText(list.get(i).getCaption());
            KLog.i("name == " + list.get(i).getCaption());
            radio.setId(i + BASIC_CHANNEL_PAC_ID);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // The margin resource is in dp and is converted to pixels. Only the top, left and
            // right edges get it, so each pair of stacked buttons is separated by one margin.
            int margin = Tools.dip2px(context, getResources().getInteger(R.integer.rg_pac_item_margin));
            layoutParams.setMargins(margin, margin, margin, 0);
            group.addView(radio, layoutParams);
        }
        group.setOnCheckedChangeListener(this);
        ((RadioButton) group.findViewById(BASIC_CHANNEL_PAC_ID)).setChecked(true);
    }

    /**
     * Queries the local database on every call, so the result reflects the latest favorite adds
     * and removes.
     */
    private List<StreamItem> addFavList() {
        return DBManager.getInstance(context).queryStreams();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        KLog.i("套餐 == " + (checkedId - BASIC_CHANNEL_PAC_ID));
        int i = checkedId - BASIC_CHANNEL_PAC_ID;
        // Turns the view id back into a list index: id 18 gives index 2.
        tempRoot = list.get(i);
        // A category entry copies its prefetched channels, while the FAVORITE entry (id "-1")
        // reloads from the database each time it is chosen.
        if (!tempRoot.getId().equals("-1")) {
            channels.clear();
            channels.addAll(tempRoot.getList());
        } else {
            channels.clear();
            channels.addAll(addFavList());
        }

        // Shows the empty-state text when the chosen category has no channels; the grid is still
        // refreshed below.
        if (channels.isEmpty() || channels.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }

        // The adapter and listeners are created once per view; later category changes only notify.
        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter(context, channels);
            gridView.setAdapter(channelAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reports the clicked channel's id to the host before the player starts.
                    if (changeCallBack != null && channels != null && channels.size() != 0) {
                        changeCallBack.changeTipsLive(channels.get(position).getId());
                    }
                    intent = new Intent();
                    intent.setClass(context, LivePlayerActivity.class);
                    // The player receives the channel itself and its first category id as extras.
                    intent.putExtra("tv_category_id", channels.get(position).getTv_categories());
                    intent.putExtra("stream_item", channels.get(position));
                    context.startActivity(intent);
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    StreamItem channel = channels.get(position);
                    // Toggles the favorite state. An existing favorite is removed and its star
                    // hidden; otherwise the channel is added with the current category's caption
                    // and the star shown.
                    boolean isChecked = DBManager.getInstance(context).isFavorite(channel.getId());
                    final ImageView fav = (ImageView) view.findViewById(R.id.fav);
                    if (isChecked) {
                        DBManager.getInstance(context).delFavorite(channel.getId());
                        fav.setVisibility(View.INVISIBLE);
                        // Inside the FAVORITE view, a removed channel must leave the grid, so the
                        // list is reloaded from the database and the adapter notified; in other
                        // categories the grid stays as it is.
                        if (tempRoot.getCaption().equals("FAVORITE")) {
                            channels.clear();
                            channels.addAll(addFavList());
                            channelAdapter.notifyDataSetChanged();
                        }
                    } else {
                        DBManager.getInstance(context).addFavorite(channel, tempRoot.getCaption());
                        fav.setVisibility(View.VISIBLE);
                    }
                    // the favorites list may have shrunk above
                    if (changeCallBack != null && channels != null && channels.size() != 0
                            && position < channels.size()) {
                        // After a removal in FAVORITE, position now names whichever channel moved
                        // into that slot, so the host is told that channel's id.
                        changeCallBack.changeTipsLive(channels.get(position).getId());
                    }
                    // Returning true marks the long press as handled.
                    return true;
                }
            });

            gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Moving the D-pad selection across the grid also reports each channel id in
                    // turn.
                    if (changeCallBack != null && channels != null && channels.size() != 0) {
                        changeCallBack.changeTipsLive(channels.get(position).getId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            // Later checks reuse the adapter, which already holds the same channels list, so a
            // notify is enough.
            channelAdapter.notifyDataSetChanged();
        }
        // After every category change, focus moves into the grid and back to its first item,
        // scrolled to the top.
        gridView.clearFocus();
        gridView.requestFocusFromTouch();
        gridView.requestFocus();
        gridView.setSelection(0);
        gridView.smoothScrollToPositionFromTop(0, 0);
        // Pressing left from the grid returns focus to the radio button that filled it.
        gridView.setNextFocusLeftId(checkedId);
    }
}
