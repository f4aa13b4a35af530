package api;

import kc.b_2;

import oc.f_2;

import model.AppListResponse;
import model.ConfigResponse;
import model.FeaturedResponse;

public interface ApiService {

    @f_2("classes.json")
    b_2<ConfigResponse> getClasses();

    @f_2("xii.json")
    b_2<AppListResponse> getXii();

    @f_2("app.json")
    b_2<FeaturedResponse> getApp();
}
