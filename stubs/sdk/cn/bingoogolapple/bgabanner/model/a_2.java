// Stand-in for the banner data model that the app imports as cn.bingoogolapple.bgabanner.model.a_2
// (the served bga-banner 2.1.7 has no model package): the banner's image URLs (a) and tips (b).
package cn.bingoogolapple.bgabanner.model;

import java.util.List;

public class a_2 {

    public List<String> a;
    public List<String> b;
}
