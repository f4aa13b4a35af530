package common;

import android.graphics.drawable.Drawable;

/** A chapter of the notes; the empty item stands for an ad row. */
public class SessionItem {
    private String title;
    private String chapter;
    private Integer page;
    private Drawable image;

    public SessionItem() {
    }

    /** number is the chapter's number; the rows show its title instead. */
    public SessionItem(int number, String title, String chapter, int page, Drawable image) {
        this.title = title;
        this.chapter = chapter;
        this.page = page;
        this.image = image;
    }

    public Integer getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public String getChapter() {
        return chapter;
    }

    public Drawable getImage() {
        return image;
    }
}
