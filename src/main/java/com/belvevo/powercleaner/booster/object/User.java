package com.belvevo.powercleaner.booster.object;

/**
 * One promoted app as stored under "app7" in the database: title, description, icon and screenshot
 * URLs, store link, package and a display number.
 */
public class User {
    private String name;
    private String des;
    private String image;
    private String screen;
    private String link;
    private String pack;
    /**
     * This is an Integer, so it is null when absent, and unboxing it to int would throw.
     */
    private Integer number;

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getImage() {
        return image;
    }

    public String getScreen() {
        return screen;
    }

    public String getLink() {
        return link;
    }

    public String getPack() {
        return pack;
    }

    public Integer getNumber() {
        return number;
    }
}
