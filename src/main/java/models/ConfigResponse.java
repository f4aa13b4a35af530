package models;

import java.util.List;

/** classes.json: the pages of the web sections, in section order. */
public class ConfigResponse {
    private List<ConfigEntry> config;

    public List<ConfigEntry> getConfig() {
        return config;
    }
}
