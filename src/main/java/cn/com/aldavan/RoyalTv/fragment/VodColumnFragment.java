/*
 * Loads a video-on-demand catalogue over HTTP, groups its movies by category, shows one radio
 * button per category plus a trailing favorites entry, and shows the chosen category's movies in a
 * grid. The flow starts in onActivityCreated with getVodList. Its callback builds the category
 * list, then addFilmSortView adds the buttons and checks the first one. That check runs
 * onCheckedChanged, which refills the movieItems list it shares with the adapter. Grid listeners
 * open the player, toggle favorites in DBManager and report the focused movie id to the host
 * through TipCallBack.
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
import cn.com.aldavan.RoyalTv.R;
import cn.com.aldavan.RoyalTv.VodPlayActivity;
import cn.com.aldavan.RoyalTv.adapter.MovieAdapter;
import cn.com.aldavan.RoyalTv.data.HttpURLConstant;
import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.RoyalTv.entity.ColumnRoot;
import cn.com.aldavan.RoyalTv.entity.MovieItem;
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

/**
 * 点播Fragment,点播节目列表fragment
 */
public class VodColumnFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private GuideActivity context;
    /**
     * The one list instance the adapter holds; it is only refilled in place with clear and addAll,
     * never reassigned, so notifyDataSetChanged sees new contents.
     */
    private List<MovieItem> movieItems = new ArrayList<>();
    /**
     * Categories from the last parsed response, with favorites (id "-1") always last; stays null
     * until a response with vod_categories arrives.
     */
    private List<ColumnRoot> list;
    /**
     * Null until the first selection on the current view, and reset in onDestroyView.
     */
    private MovieAdapter channelAdapter;
    private View rootView;
    private GridView gridView;
    private RadioGroup group;
    private LinearLayout progressBar;
    private TextView empty;
    /**
     * The host activity, set in onAttach; it receives movie ids on click, long click and D-pad
     * selection.
     */
    private TipCallBack changeCallBack;
    /**
     * The selected category; long click checks its caption to know whether favorites are on
     * screen.
     */
    private ColumnRoot tempRoot;
    private Intent intent;
    /**
     * Base for radio button view ids: button i gets id i + 64, so the third category gets 66, and
     * onCheckedChanged subtracts 64 to get the index back.
     */
    public final int BASIC_MOIVE_PAC_ID = 64;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        KLog.i("onAttach");
        // Attaching to a host that does not implement TipCallBack throws IllegalStateException
        // with an empty message.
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
        // Throws ClassCastException if the host is not a GuideActivity; context stays null until
        // this runs.
        context = (GuideActivity) getActivity();
    }

    private void initView(View view) {
        group = (RadioGroup) view.findViewById(R.id.movie_package_content);
        // D-pad focus: up from the category group goes to view id 49, right goes to the channel
        // list.
        group.setNextFocusUpId(49);
        group.setNextFocusRightId(R.id.chanel_list);
        gridView = (GridView) view.findViewById(R.id.movie_list);
        // Up and right from the grid both go to id 49; left is set on each selection so it returns
        // to the checked button.
        gridView.setNextFocusUpId(49);
        gridView.setNextFocusRightId(49);
        empty = (TextView) view.findViewById(R.id.package_empty_tv);
        progressBar = (LinearLayout) view.findViewById(R.id.loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KLog.i("Fragment1", "OnCreateView");
        rootView = inflater.inflate(R.layout.fragment_vod_column_mobile, null);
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
        // Cancels a pending request tagged "vod" from getVodList, whose callback writes to this
        // view's progress bar and radio group.
        OkHttpClientManager.getInstance().cancelTag("vod");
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
        // The request starts here, after onCreate has set context, which the request parameters
        // and toasts need.
        getVodList();
    }

    /**
     * Sends a GET with the activation code, the device serial (used for both m and s), the saved
     * package id and the fixed category "45"; the result is handled in onResponse below.
     */
    private void getVodList() {
        KLog.i("getVodList");
        Map<String, String> params = new HashMap<>();
        params.put("a", SharedKit.getActivateCode(context));
        params.put("m", PhoneInfoTools.getSerial());
        params.put("s", PhoneInfoTools.getSerial());
        params.put("k", "YOUR_API_KEY");
        params.put("p", "vodMovieList");
        params.put("package_id", SharedKit.getPackageId(context));
        params.put("category_id", "45");
        KLog.i("package_id == " + SharedKit.getPackageId(context));
        new OkHttpRequest.Builder().url(HttpURLConstant.getVodList())
                .params(params)
                .addHeader("User-Agent", "okhttp/2.5.0")
                .tag("vod").get(new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure only the spinner is hidden: no toast, no buttons and list keeps its
                // old value.
                KLog.i("getChannelsList failed == " + e.getMessage());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // When vod_categories is absent, a toast is shown and list keeps its previous
                    // value, so on a first load addFilmSortView returns at once.
                    JSONObject categories = object.optJSONObject("vod_categories");
                    if (categories != null) {
                        JSONArray categoriesArray = categories.optJSONArray("vod_category");
                        JSONArray channelArray = object.optJSONArray("movies");
                        // Parses every movie once, then sorts movies into categories below. A movie
                        // without a vod_category entry is in no category; one without details gets
                        // empty detail texts.
                        List<MovieItem> movieItems = new ArrayList<>();
                        for (int i = 0; i < channelArray.length(); i++) {
                            JSONObject objectLiveItem = channelArray.optJSONObject(i);
                            MovieItem item = new MovieItem();
                            item.setId(objectLiveItem.optString("id"));
                            item.setCaption(objectLiveItem.optString("caption"));
                            item.setPoster_url(objectLiveItem.optString("poster_url"));
                            item.setV_url(objectLiveItem.optString("v_url"));
                            JSONArray itemCategories = objectLiveItem.optJSONArray("vod_category");
                            // Only a movie's first vod_category entry counts, so a movie tagged
                            // with categories 7 and 9 appears only under 7.
                            JSONObject firstCategory = itemCategories == null ? null : itemCategories.optJSONObject(0);
                            item.setVod_category_id(firstCategory == null ? "" : firstCategory.optString("vod_category_id"));
                            JSONArray jsonArray = objectLiveItem.optJSONArray("details");
                            // Only the first details entry is kept; later entries are dropped.
                            JSONObject detail = jsonArray == null ? null : jsonArray.optJSONObject(0);
                            item.setDetail_caption(detail == null ? "" : detail.optString("caption"));
                            item.setDetail_value(detail == null ? "" : detail.optString("value"));
                            movieItems.add(item);
                        }
                        // Rebuilt on each response, so the index-to-id mapping of the buttons
                        // always matches the latest data.
                        list = new ArrayList<>();
                        for (int i = 0; i < categoriesArray.length(); i++) {
                            ColumnRoot root = new ColumnRoot();
                            JSONObject objectLiveRoot = categoriesArray.optJSONObject(i);
                            root.setCaption(objectLiveRoot.optString("caption"));
                            root.setIcon_url(objectLiveRoot.optString("icon_url"));
                            root.setId(objectLiveRoot.optString("id"));
                            //填充频道分类，放入子单元
                            List<MovieItem> tempLiveItems = new ArrayList<>();
                            // Each category scans all movies, so the cost is categories times
                            // movies comparisons. Because optString yields "" for a missing key, a
                            // category with no id would collect every movie that has no category.
                            for (int j = 0; j < movieItems.size(); j++) {
                                if (objectLiveRoot.optString("id").equals(movieItems.get(j).getVod_category_id())) {
                                    tempLiveItems.add(movieItems.get(j));
                                }
                            }
                            root.setMovieItems(tempLiveItems);
                            list.add(root);
                        }
                        // The favorites entry starts empty because its movies come from the
                        // database each time it is selected; its id "-1" and caption "FAVORITE"
                        // are what the selection and long-click code test.
                        ColumnRoot root = new ColumnRoot();
                        root.setCaption("FAVORITE");
                        root.setIcon_url("");
                        root.setId("-1");
                        root.setMovieItems(new ArrayList<MovieItem>());
                        list.add(root);
                    } else {
                        KLog.i("category null");
                        ToastTools.showToast(context, getString(R.string.get_data_failed));
                    }
                    // Called on both paths; with no data yet it returns early because list is
                    // null.
                    addFilmSortView();
                } catch (JSONException e) {
                    KLog.e(e.getMessage());
                    ToastTools.showToast(context, getString(R.string.get_data_failed));
                }
                // Reached after success and after a JSONException, so the spinner is hidden in
                // both cases.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflates one radio button per entry in list into the group, with 3dp margins on the left,
     * top and right. With four categories plus favorites the ids are 64 to 68, and favorites is
     * 68.
     */
    private void addFilmSortView() {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            RadioButton radio = (RadioButton) LayoutInflater.from(context).
                    inflate(R.layout.package_item, group, false);
            radio.setText(list.get(i).getCaption());
            KLog.i("name == " + list.get(i).getCaption());
            radio.setId(i + BASIC_MOIVE_PAC_ID);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Tools.dip2px(context, 3), Tools.dip2px(context, 3),
                    Tools.dip2px(context, 3), 0);
            group.addView(radio, layoutParams);
        }
        // The listener is attached before the first button is checked, so that check runs
        // onCheckedChanged and fills the grid on load.
        group.setOnCheckedChangeListener(this);
        ((RadioButton) group.findViewById(BASIC_MOIVE_PAC_ID)).setChecked(true);
    }

    private List<MovieItem> addFavMovList() {
        // Read fresh from the database each time, so changes made by long click show up the next
        // time favorites is selected or refreshed.
        return DBManager.getInstance(context).queryMovies();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, final int checkedId) {
        KLog.i("套餐 == " + (checkedId - BASIC_MOIVE_PAC_ID));
        // Maps the button id back to its position in list; for example, id 66 selects list.get(2).
        int i = checkedId - BASIC_MOIVE_PAC_ID;
        tempRoot = list.get(i);
        if (!tempRoot.getId().equals("-1")) {
            movieItems.clear();
            movieItems.addAll(tempRoot.getMovieItems());
        } else {
            movieItems.clear();
            movieItems.addAll(addFavMovList());
        }

        // The empty-state text only toggles visibility; the grid keeps its adapter and shows no
        // cells.
        if (movieItems.isEmpty() || movieItems.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }

        // The adapter and the three listeners are created on a view's first selection. Later
        // selections just notify the adapter, because the list it holds was refilled above.
        if (null == channelAdapter) {
            channelAdapter = new MovieAdapter(context, movieItems);
            gridView.setAdapter(channelAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The host is told the movie id before the player starts, with the selected
                    // MovieItem passed as the "movie_item" extra.
                    if (null != changeCallBack && null != movieItems && movieItems.size() != 0) {
                        changeCallBack.changeTipsVod(movieItems.get(position).getId());
                    }
                    intent = new Intent();
                    intent.setClass(context, VodPlayActivity.class);
                    intent.putExtra("movie_item", movieItems.get(position));
                    context.startActivity(intent);
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    MovieItem movieItem = movieItems.get(position);
                    // Long click toggles the favorite: the current state comes from the database,
                    // and the star icon in the pressed cell is updated to match.
                    boolean isChecked = DBManager.getInstance(context).isFavoriteMoive(movieItem.getId());
                    ImageView fav = (ImageView) view.findViewById(R.id.fav);
                    if (null != changeCallBack && null != movieItems && movieItems.size() != 0) {
                        changeCallBack.changeTipsVod(movieItems.get(position).getId());
                    }
                    if (isChecked) {
                        DBManager.getInstance(context).delFavoriteMovie(movieItem.getId());
                        fav.setVisibility(View.INVISIBLE);
                        // While favorites is shown, removing one reloads the list from the
                        // database and refreshes the grid, so the cell disappears and position may
                        // now be past the end.
                        if (tempRoot.getCaption().equals("FAVORITE")) {
                            movieItems.clear();
                            movieItems.addAll(addFavMovList());
                            channelAdapter.notifyDataSetChanged();
                        }
                    } else {
                        DBManager.getInstance(context).addFavoriteMovie(movieItem);
                        fav.setVisibility(View.VISIBLE);
                    }
                    // the favorites list may have shrunk above
                    if (null != changeCallBack && null != movieItems && movieItems.size() != 0
                            && position < movieItems.size()) {
                        changeCallBack.changeTipsVod(movieItems.get(position).getId());
                    }
                    // Returning true consumes the long press so onItemClick does not also fire and
                    // start the player.
                    return true;
                }
            });
            gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Moving the D-pad highlight reports each movie id so the host can update its
                    // tips.
                    if (null != changeCallBack && null != movieItems && movieItems.size() != 0) {
                        changeCallBack.changeTipsVod(movieItems.get(position).getId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            channelAdapter.notifyDataSetChanged();
        }
        // Clears focus, requests it again in touch mode and normal mode, then selects the first
        // cell and scrolls to the top, so each new category starts at its first movie.
        gridView.clearFocus();
        gridView.requestFocusFromTouch();
        gridView.requestFocus();
        gridView.setSelection(0);
        gridView.smoothScrollToPositionFromTop(0, 0);
        // Left from the grid goes back to the button just checked, whose id is checkedId.
        gridView.setNextFocusLeftId(checkedId);
    }
}
