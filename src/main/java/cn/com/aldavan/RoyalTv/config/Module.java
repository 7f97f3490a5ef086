package cn.com.aldavan.RoyalTv.config;

/**
 * One tab of the main screen: its id (also the radio button id), name (also the tab tag), icon,
 * type (1: a fragment tab) and fragment class.
 */
public class Module {
    private int id;
    private String name;
    private int icon;
    private int type;
    private Class fragment;

    /**
     * The id serves as the radio button id and the name as the tab tag, so both must be unique
     * among the tabs.
     */
    public Module(int id, String name, int icon, int type, Class fragment) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.fragment = fragment;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public Class getFragment() {
        return fragment;
    }
}
