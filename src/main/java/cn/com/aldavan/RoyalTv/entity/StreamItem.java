/*
 * Serializable string bean, so a channel can travel whole in an Intent under "stream_item" to
 * LivePlayerActivity.
 */
package cn.com.aldavan.RoyalTv.entity;

import java.io.Serializable;

/**
 * A live channel of the portal's channelsList; tv_categories holds its first category id.
 */
public class StreamItem implements Serializable {
    /**
     * LivePlayerActivity finds the channel's position in its category by this id.
     */
    private String id;
    /**
     * A string, shown with the caption in the player's channel label and logged on each switch.
     */
    private String number;
    private String caption;
    private String icon_url;
    /**
     * The EPG day counts are strings, so they must be parsed before any arithmetic.
     */
    private String num_past_epg_days;
    private String num_future_epg_days;
    /**
     * Parsed into the Uri the live player opens for this channel.
     */
    private String streaming_url;
    private String tv_categories;
    private String tv_parent_caption;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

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

    public String getNum_past_epg_days() {
        return num_past_epg_days;
    }

    public void setNum_past_epg_days(String num_past_epg_days) {
        this.num_past_epg_days = num_past_epg_days;
    }

    public String getNum_future_epg_days() {
        return num_future_epg_days;
    }

    public void setNum_future_epg_days(String num_future_epg_days) {
        this.num_future_epg_days = num_future_epg_days;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    public String getTv_categories() {
        return tv_categories;
    }

    public void setTv_categories(String tv_categories) {
        this.tv_categories = tv_categories;
    }

    public String getTv_parent_caption() {
        return tv_parent_caption;
    }

    public void setTv_parent_caption(String tv_parent_caption) {
        this.tv_parent_caption = tv_parent_caption;
    }
}
