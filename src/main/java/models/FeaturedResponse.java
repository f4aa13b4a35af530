package models;

import java.util.List;

/** app.json: the featured items of the dashboard's first card. */
public class FeaturedResponse {
    private List<FeaturedItem> featured;

    public List<FeaturedItem> getFeatured() {
        return featured;
    }
}
