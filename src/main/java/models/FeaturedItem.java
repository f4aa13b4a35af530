package models;

/** One app or course of the web API's lists; Gson fills the fields by their names. */
public class FeaturedItem {
    private String packageName;
    private String imageUrl;
    private String name;
    private String desc1;
    private String desc2;
    private String desc3;

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getDesc3() {
        return desc3;
    }
}
