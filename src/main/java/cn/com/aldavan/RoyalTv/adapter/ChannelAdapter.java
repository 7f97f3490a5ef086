/*
 * Adapter that turns a list of StreamItem into channel_item rows showing the channel icon, caption
 * and a heart for favorites. Rows are recycled through a ViewHolder kept in each view's tag; the
 * icon is loaded by Glide with placeholder, error image and a rounded transform, and favorite
 * state is read from DBManager by item id on every bind. The list is stored as passed, not copied.
 */
package cn.com.aldavan.RoyalTv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.R;
import cn.com.aldavan.RoyalTv.entity.StreamItem;
import cn.com.aldavan.RoyalTv.sql.DBManager;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    private List<StreamItem> streamItems = null;
    private LayoutInflater inflater = null;
    /**
     * Overwritten on every getView call, so it only holds the row currently being bound.
     */
    private StreamItem streamItem;
    private Context context;

    public ChannelAdapter(Context context,
                          List<StreamItem> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        streamItems = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        System.out.println("size" + streamItems.size());
        return streamItems.size();
    }

    @Override
    public Object getItem(int position) {
        return streamItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view without a ViewHolder tag is treated as unusable and a new row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            // Inflated with a null parent, so the row's root layout parameters from the XML are
            // not applied.
            view = inflater.inflate(R.layout.channel_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        streamItem = (StreamItem) getItem(position);

        Glide.with(context).load(streamItem.getIcon_url()).error(R.drawable.noimage).placeholder(R.drawable.channel_laoding).centerCrop().fitCenter().transform(new GlideRoundTransform(context, 10)).into(holder.channelIcon);

        holder.channelName.setText(streamItem.getCaption());
        //显示心型
        if (DBManager.getInstance(context).isFavorite(streamItem.getId())) {
            holder.fav.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the heart's space, so row layout does not shift
            // between favorites and others.
            holder.fav.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Shared by every getView call and reassigned each time; only meaningful within one call.
     */
    ViewHolder holder;

    class ViewHolder {
        ImageView channelIcon;
        TextView channelName;
        ImageView fav;

        public ViewHolder(View view) {
            channelIcon = (ImageView) view.findViewById(R.id.channel_icon);
            channelName = (TextView) view.findViewById(R.id.channel_name);
            fav = (ImageView) view.findViewById(R.id.fav);
        }

    }
}
