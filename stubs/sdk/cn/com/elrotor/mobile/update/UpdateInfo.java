// Stand-in for the maker's update module (cn.com.elrotor.mobile.update.UpdateInfo): the latest
// version as the server reports it.
package cn.com.elrotor.mobile.update;

public class UpdateInfo {

    private final String versionName;
    private final String versionCode;
    private final String url;
    private final String description;

    UpdateInfo(String versionName, String versionCode, String url, String description) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.url = url;
        this.description = description;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    String getUrl() {
        return url;
    }

    String getDescription() {
        return description;
    }
}
