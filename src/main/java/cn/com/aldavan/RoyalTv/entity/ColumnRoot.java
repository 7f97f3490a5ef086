/*
 * Bean for a category with getters and setters; both lists are kept by reference and stay null
 * until set.
 */
package cn.com.aldavan.RoyalTv.entity;

import java.util.List;

/**
 * A category: its channels (list) or its movies (movieItems).
 */
public class ColumnRoot {
    private String caption;
    private String icon_url;
    /**
     * LivePlayerActivity compares this with the "tv_category_id" extra.
     */
    private String id;
    /**
     * LivePlayerActivity appends all of this list for a matching id, so in that case it must not
     * be null.
     */
    private List<StreamItem> list;
    private List<MovieItem> movieItems;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<StreamItem> getList() {
        return list;
    }

    public void setList(List<StreamItem> list) {
        this.list = list;
    }

    public List<MovieItem> getMovieItems() {
        return movieItems;
    }

    public void setMovieItems(List<MovieItem> movieItems) {
        this.movieItems = movieItems;
    }
}
