package com.sysania.bearcarwash.model;

/**
 * A row of a menu: an icon and a text.
 */
public class MenuItem {
    private int img;
    private String text;

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
