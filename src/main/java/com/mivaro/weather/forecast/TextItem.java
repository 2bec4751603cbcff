/*
 * Simple holder of four public text fields with accessors; the fields can also be read and written
 * directly, and extra has a setter but no getter.
 */
package com.mivaro.weather.forecast;

public class TextItem {
    public String title;
    public String subtitle;
    public String content;
    public String extra;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setExtra(String extra) {this.extra = extra;}
}
