/*
 * One stored config item; Gson sets url from the JSON field.
 */
package models;

public class ConfigEntry {
    private String url;

    public String getUrl() {
        return url;
    }
}
