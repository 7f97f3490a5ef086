/*
 * Turns a list of MovieItem into rows of the channel_item layout, reusing each row through a
 * ViewHolder kept in the view's tag. Each row gets its poster through Glide with a placeholder, an
 * error image and 10 dp rounded corners, then its caption. It also gets a heart when DBManager
 * lists the movie id as a favourite.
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
import cn.com.aldavan.RoyalTv.entity.MovieItem;
import cn.com.aldavan.RoyalTv.sql.DBManager;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * ChannelAdapter's twin for movies: poster, caption and the favorite heart.
 */
public class MovieAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount and getItem follow the caller's list.
     */
    private List<MovieItem> movieItems = null;
    private LayoutInflater inflater = null;
    private Context context;

    public MovieAdapter(Context context, List<MovieItem> list) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        movieItems = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return movieItems.size();
    }

    @Override
    public Object getItem(int position) {
        return movieItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A recycled view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.channel_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        MovieItem movieItem = (MovieItem) getItem(position);

        // Loading into the recycled ImageView replaces the request started for its previous
        // position, so a late poster cannot land on the wrong row.
        Glide.with(context).load(movieItem.getPoster_url()).error(R.drawable.noimage).placeholder(R.drawable.channel_laoding).centerCrop().fitCenter().transform(new GlideRoundTransform(context, 10)).into(holder.poster);

        holder.caption.setText(movieItem.getCaption());
        //显示心型
        if (DBManager.getInstance(context).isFavoriteMoive(movieItem.getId())) {
            holder.fav.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the heart's space so the row layout does not shift.
            holder.fav.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    class ViewHolder {
        ImageView poster;
        TextView caption;
        ImageView fav;

        public ViewHolder(View view) {
            poster = (ImageView) view.findViewById(R.id.channel_icon);
            caption = (TextView) view.findViewById(R.id.channel_name);
            fav = (ImageView) view.findViewById(R.id.fav);
        }
    }
}
