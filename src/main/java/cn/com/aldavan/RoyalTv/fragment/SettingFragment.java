/*
 * Builds the settings screen: a language spinner, a grid of eight background thumbnails, and text
 * fields showing the activation code, a stored message under the expiry label, and the app
 * version. Choosing a language saves its position and the matching country code, then starts
 * WelcomeActivity and calls the application's exit. The spinner's first callback after each view
 * is built is ignored. Choosing a thumbnail saves that drawable as the background and sends a
 * broadcast with a fixed action.
 */
package cn.com.aldavan.RoyalTv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.R;
import cn.com.aldavan.RoyalTv.RoyalTvApplication;
import cn.com.aldavan.RoyalTv.WelcomeActivity;
import cn.com.aldavan.RoyalTv.config.Config;
import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.common.utils.PhoneInfoTools;
import cn.com.aldavan.common.utils.Tools;

import com.socks.library.KLog;

import java.util.Arrays;
import java.util.List;

public class SettingFragment extends Fragment {

    private static final String TAG = "SettingFragment";
    /**
     * Thumbnail size handed to Tools.getIconBitmapR together with WIDTH: 160 by 90, a 16:9 ratio.
     */
    private final int HEIGHT = 90;
    private final int WIDTH = 160;
    /**
     * Background drawables in grid order; a clicked grid position indexes straight into this
     * array, and getCount returns its length.
     */
    private final int[] bgimgs = new int[]{R.drawable.main_bg1,
            R.drawable.main_bg2, R.drawable.main_bg3, R.drawable.main_bg4,
            R.drawable.main_bg5, R.drawable.main_bg6, R.drawable.main_bg7,
            R.drawable.main_bg8};
    private GridView bgvImg;
    private Spinner spn;
    private LayoutInflater infater;
    /**
     * Country codes loaded once in onCreate and indexed with the position chosen among the names
     * from Config.getCountrys.
     */
    private String[] countrys;
    private TextView code;
    private TextView expires;
    private TextView version;
    /**
     * True until the spinner's first onItemSelected after a view is built; that first call
     * reflects the restored selection rather than a user choice.
     */
    private boolean isInitSpinner = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        KLog.i(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        countrys = Config.getInstance().getCountryCodes();
        KLog.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KLog.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_setting, null, false);
        bgvImg = (GridView) rootView.findViewById(R.id.bgv_bg);
        spn = (Spinner) rootView.findViewById(R.id.spn_setting_language);
        spn.setNextFocusUpId(51);
        spn.setNextFocusLeftId(51);
        spn.setNextFocusRightId(51);
        List<String> list = Arrays.asList(Config.getInstance().getCountrys());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, list);
        spn.setAdapter(adapter);
        // Restores the saved language position, so the spinner opens on the current language.
        int pos = SharedKit.getLanguagePos(getActivity());
        // Each new view's spinner makes its own initial call.
        isInitSpinner = true;
        spn.setSelection(pos);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only later selections save the language and restart; the flag is cleared after
                // every call, so only the first call per view is skipped.
                if (!isInitSpinner) {
                    SharedKit.setLanguagePos(getContext(), position);
                    SharedKit.setLanguageName(getContext(), countrys[position]);
                    restartActivity();
                }
                isInitSpinner = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        infater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        bgvImg.setAdapter(new ImageAdapter());
        bgvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the chosen drawable's resource id, then broadcasts an intent with no
                // extras, so receivers must read the saved value themselves.
                SharedKit.setBackgroud(getActivity(), bgimgs[position]);
                Intent intent = new Intent("com.forcetech.android.BG");
                getActivity().sendBroadcast(intent);
            }

        });
        code = (TextView) rootView.findViewById(R.id.tv_value_code);
        expires = (TextView) rootView.findViewById(R.id.tv_value_expires);
        version = (TextView) rootView.findViewById(R.id.tv_value_version);

        // Fills the three text fields from the stored activation code, the stored message and the
        // installed version name.
        code.setText(SharedKit.getActivateCode(getContext()));
        expires.setText(SharedKit.getMsg(getContext()));
        version.setText(PhoneInfoTools.getVersionName(getContext()));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        KLog.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        KLog.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        KLog.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        KLog.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        KLog.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        KLog.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        KLog.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        KLog.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        KLog.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs only after the new language position and name are saved. It starts WelcomeActivity and
     * then calls RoyalTvApplication's exit.
     */
    private void restartActivity() {
        KLog.i("restartActivity");
        Intent intent = new Intent();
        intent.setClass(getContext(), WelcomeActivity.class);
        getContext().startActivity(intent);
        RoyalTvApplication.getInstance().exit();
    }

    /**
     * Feeds the grid one thumbnail per entry in bgimgs, with the array index as the item id and
     * the drawable id as the item.
     */
    private class ImageAdapter extends BaseAdapter {

        private Bitmap bm;

        @Override
        public int getCount() {
            return bgimgs.length;
        }

        @Override
        public Object getItem(int position) {
            return bgimgs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // Reuses a recycled row only when it carries a ViewHolder tag; otherwise it inflates
            // bgv_item and tags the new row with a fresh holder.
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            } else {
                view = infater.inflate(R.layout.bgv_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            // The bitmap is decoded again on every call, including for recycled rows, and bm keeps
            // only the latest one.
            bm = Tools.getIconBitmapR(getResources(), bgimgs[position], WIDTH,
                    HEIGHT);
            holder.item.setImageBitmap(bm);

            return view;
        }

        /**
         * Caches the row's ImageView, so recycled rows skip the lookup.
         */
        class ViewHolder {
            ImageView item;

            public ViewHolder(View view) {
                item = (ImageView) view.findViewById(R.id.bg_item);
            }
        }
    }
}
