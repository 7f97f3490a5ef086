/*
 * Serializable string bean, so a movie can travel whole in an Intent, as VodPlayActivity reads it
 * under "movie_item".
 */
package cn.com.aldavan.RoyalTv.entity;

import java.io.Serializable;

/**
 * A movie of the portal's vodMovieList, with its first category and first detail.
 */
public class MovieItem implements Serializable {
    /**
     * MovieAdapter looks this id up in DBManager to show the favourite heart.
     */
    private String id;
    private String caption;
    /**
     * Loaded by Glide, which shows the error image when the load fails.
     */
    private String poster_url;
    /**
     * VodPlayActivity parses this into the Uri it hands to the player, and logs it.
     */
    private String v_url;
    private String vod_category_id;
    /**
     * Caption and value of one detail, kept as a pair.
     */
    private String detail_caption;
    private String detail_value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPoster_url() {
        return poster_url;
    }

    public void setPoster_url(String poster_url) {
        this.poster_url = poster_url;
    }

    public String getV_url() {
        return v_url;
    }

    public void setV_url(String v_url) {
        this.v_url = v_url;
    }

    public String getVod_category_id() {
        return vod_category_id;
    }

    public void setVod_category_id(String vod_category_id) {
        this.vod_category_id = vod_category_id;
    }

    public String getDetail_caption() {
        return detail_caption;
    }

    public void setDetail_caption(String detail_caption) {
        this.detail_caption = detail_caption;
    }

    public String getDetail_value() {
        return detail_value;
    }

    public void setDetail_value(String detail_value) {
        this.detail_value = detail_value;
    }
}
