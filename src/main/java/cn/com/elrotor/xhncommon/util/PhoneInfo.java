/*
 * Reads phone and SIM details from the system TelephonyManager and asks the user at run time for
 * READ_PHONE_STATE through the Dexter library. The constructor fetches the TelephonyManager once;
 * every getter returns null when it is absent and otherwise passes the manager's value through,
 * turning int codes into decimal text. requestPhonePermission needs to have been called and
 * granted before getters such as getDeviceId that the platform guards with that permission,
 * because this class does not check it itself.
 */
package cn.com.elrotor.xhncommon.util;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * phone info 信息类
 */
public class PhoneInfo {

    /**
     * Kept so the permission callback can show the denial toast.
     */
    private Context          context;

    /**
     * Null when the service is unavailable, which is why every getter checks it before use.
     */
    private TelephonyManager telephonyManager;

    public PhoneInfo(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void requestPhonePermission() {
        // Skips the request while another Dexter request is in progress, so a skipped call gets no
        // callback at all.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new CompositePermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {

                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // Tells the user the feature needs the permission; the request is not repeated
                    // automatically.
                    ToastUtils.showToast(context, "没有获得权限,授权后才能使用该功能");
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                    // Goes straight on to the system dialog without showing an explanation first.
                    token.continuePermissionRequest();
                }
            }), Manifest.permission.READ_PHONE_STATE);
        }
    }

    public String getDeviceId() {
        // The platform guards this, getLine1Number, getSimSerialNumber and getSubscriberId with
        // READ_PHONE_STATE and throws SecurityException when it is missing.
        return telephonyManager != null ? telephonyManager.getDeviceId() : null;
    }

    /**
     * 返回设备的软件版本
     */
    public String getDeviceSoftwareVersion() {
        return telephonyManager != null ? telephonyManager.getDeviceSoftwareVersion() : null;
    }

    /**
     * 取得当前电话号码
     */
    public String getLine1Number() {
        return telephonyManager != null ? telephonyManager.getLine1Number() : null;
    }

    /**
     * 返回当前注册网络的ISO国家代码
     */
    public String getNetworkCountryIso() {
        return telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
    }

    /**
     * 返回移动网络代码和国家代码。
     */
    public String getNetworkOperator() {
        return telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
    }

    /**
     * 返回移动网络运营商的名字(例:中国移动、联通)
     */
    public String getNetworkOperatorName() {
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    /**
     * 获取网络类型
     */
    public String getNetworkType() {
        // getNetworkType, getPhoneType and getSimState return the manager's int as decimal text,
        // so callers must parse it before comparing with TelephonyManager constants.
        return telephonyManager != null ? String.valueOf(telephonyManager.getNetworkType()) : null;
    }

    /**
     * 获取手机类型
     */
    public String getPhoneType() {
        return telephonyManager != null ? String.valueOf(telephonyManager.getPhoneType()) : null;
    }

    /**
     * 获取SIM卡的国家代码
     */
    public String getSimCountryIso() {
        return telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
    }

    /**
     * 获取SIM卡运营商代码
     */
    public String getSimOperator() {
        return telephonyManager != null ? telephonyManager.getSimOperator() : null;
    }

    /**
     * 获取SIM卡运营商的名称
     */
    public String getSimOperatorName() {
        return telephonyManager != null ? telephonyManager.getSimOperatorName() : null;
    }

    /**
     * 获取SIM卡序列号
     */
    public String getSimSerialNumber() {
        return telephonyManager != null ? telephonyManager.getSimSerialNumber() : null;
    }

    /**
     * 获取SIM卡状态
     */
    public String getSimState() {
        return telephonyManager != null ? String.valueOf(telephonyManager.getSimState()) : null;
    }

    /**
     * 返回唯一的用户ID(IMSI)
     */
    public String getSubscriberId() {
        return telephonyManager != null ? telephonyManager.getSubscriberId() : null;
    }

    /**
     * 获取语音邮件号码
     */
    public String getVoiceMailNumber() {
        return telephonyManager != null ? telephonyManager.getVoiceMailNumber() : null;
    }
}
