// Stand-in for the banner data model that the app imports from cn.bingoogolapple.bgabanner.model
// (the served bga-banner 2.1.7 has no model package): the banner's image URLs (imgs) and tips.
package cn.bingoogolapple.bgabanner.model;

import java.util.List;

public class BannerModel {

    public List<String> imgs;
    public List<String> tips;
}
