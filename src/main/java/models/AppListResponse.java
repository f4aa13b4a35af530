package models;

import java.util.List;

/** xii.json: the dashboard's app list. */
public class AppListResponse {
    private List<FeaturedItem> apps;

    public List<FeaturedItem> getApps() {
        return apps;
    }
}
