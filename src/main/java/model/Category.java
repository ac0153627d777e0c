/*
 * Holds a category's id, name and custom name, set through setters, plus a channel list that
 * starts empty and is handed out by getChannels as the list object itself.
 */
package model;

import java.util.ArrayList;
import java.util.List;

public class Category {
    public String getCategoryId() {
        return categoryId;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    private String categoryId;
    private String name;
    private String customName;

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    private List<Channel> channels = new ArrayList<>();
}
