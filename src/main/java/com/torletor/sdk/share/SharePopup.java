/*
 * Shows a full-screen popup of share platforms in a four-column grid and hands the chosen item to
 * the social share SDK, or copies the link to the clipboard for an item with no platform. The
 * static share entry point rejects an empty link, sends a local share-begin broadcast, sizes grid
 * items from the screen width and shows the popup. Each constructor stores the share fields and
 * then calls initView. initView builds the adapter from those fields and ends by rewriting the
 * title, text and content in prepareShareContent. A tap on the cancel button or the tv_share_trans
 * view dismisses the popup, and so does every grid selection.
 */
package com.torletor.sdk.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;

/**
 * 文件描述：自定义分享弹窗
 */
public class SharePopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ShareBoardAdapter adapter;
    private TextView transView;
    private GridView shareGrid;
    private Button cancelButton;

    /**
     * prepareShareContent rewrites this into the text that is actually passed to the share SDK.
     * shareContent starts from the same value but gets its own format, which includes the link.
     */
    private String shareText = "";//分享文字详情
    private String shareContent = "";//分享文字详情
    private String shareTitle = "";//分享标题
    private String shareUrl = "";//分享链接
    private String thumbUrl = "";//分享缩略图
    private UMImage shareMedia = null;
    private Activity mActivity; //主窗体
    /**
     * Both values are passed to the adapter in initView. The six-argument constructor leaves them
     * at 0.
     */
    private int itemWidth = 0;
    private int itemSpacing = 0;
    /**
     * Both constructors use these labels as the platforms array. Because the field is public and
     * static, a change here affects every popup created afterwards.
     */
    public static String[] defaultPlatforms = {"新浪微博", "微信", "朋友圈", "腾讯QQ", "QQ空间", "短信", "复制链接"};//默认分享平台
    private String[] platforms = null;
    private com.umeng.socialize.UMShareListener shareListener = null;

    /**
     * Every field must be set before initView runs, because initView builds the adapter and the
     * share content from them.
     */
    public SharePopup(Activity activity, String shareTitle, String shareText, String shareUrl,
                      String thumbUrl, int itemWidth, int itemSpacing, UMShareListener listener) {
        super(activity);
        this.mActivity = activity;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareContent = shareText;
        this.shareUrl = shareUrl;
        this.thumbUrl = thumbUrl;
        this.itemWidth = itemWidth;
        this.itemSpacing = itemSpacing;
        this.shareListener = listener;
        this.platforms = defaultPlatforms;
        initView(mActivity);
    }

    public SharePopup(Activity activity, String shareTitle, String shareText, String shareUrl,
                      String thumbUrl, UMShareListener listener) {
        super(activity);
        this.mActivity = activity;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareContent = shareText;
        this.shareUrl = shareUrl;
        this.thumbUrl = thumbUrl;
        this.shareListener = listener;
        this.platforms = defaultPlatforms;
        initView(mActivity);
    }

    /**
     * 分享
     * @param shareTitle
     * @param shareText
     * @param shareUrl
     * @param thumbUrl
     */
    public static void share(Activity activity, String shareTitle, String shareText, String shareUrl, String thumbUrl) {
        // Without a link, nothing is broadcast and no popup appears.
        if (TextUtils.isEmpty(shareUrl)) {
            Toast.makeText(activity, "无数据分享", Toast.LENGTH_LONG).show();
            return;
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ShareConfig.shareBeginAction));
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // On a screen 1080 pixels wide, integer division gives items of 154 pixels and spacing of
        // 46 pixels.
        int itemWidth = dm.widthPixels / 7;
        int itemSpacing = dm.widthPixels / 23;
        new SharePopup(activity, shareTitle, shareText, shareUrl, thumbUrl, itemWidth, itemSpacing,
                new ShareResultListener(activity)).showAtBottom();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_share_layout, null);
        transView = (TextView) view.findViewById(R.id.tv_share_trans);
        shareGrid = (GridView) view.findViewById(R.id.gv_share);
        cancelButton = (Button) view.findViewById(R.id.share_cancel);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setTouchable(true);

        adapter = new ShareBoardAdapter(mActivity, platforms, itemWidth, itemSpacing);
        shareGrid.setNumColumns(4);
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(this);
        cancelButton.setOnClickListener(this);
        transView.setOnClickListener(this);
        // This runs last, so the title and text are rewritten once per popup, before any share can
        // happen.
        prepareShareContent();
    }

    /**
     * 分享内容组装
     */
    private void prepareShareContent() {
        // An empty title becomes a prefix followed by the application_name string resource.
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = "来自" + mActivity.getResources().getString(R.string.application_name);
        }

        shareMedia = new UMImage(mActivity, R.drawable.wxhn_logo);
        if (!TextUtils.isEmpty(shareText)) {
            String str = shareText;
            // Text over 120 characters is cut. A 150-character text keeps its first 120
            // characters, then an ellipsis, then the credit suffix.
            if (shareText.length() <= 120) {
                str = shareText;
            } else {
                str = shareText.substring(0, 120) + "...";
            }
            shareText = str + " 分享自@晨光资讯";
        } else {
            shareText = "分享自@晨光资讯";
        }
        if (!TextUtils.isEmpty(shareContent)) {
            if (shareContent.length() > 95) {
                // Content that contains ShareConfig.shareTag keeps its full length and gets only
                // the suffix. Otherwise the link is inserted before the suffix, and content over
                // 95 characters is first cut to 95 characters plus an ellipsis.
                if (!shareContent.contains(ShareConfig.shareTag)) {
                    //不包含分享标记时拼上url、网站名称
                    shareContent = shareContent.substring(0, 95) + "..." + shareUrl + "分享自@晨光资讯";
                } else {
                    shareContent += "分享自@晨光资讯";
                }
            } else {
                if (!shareContent.contains(ShareConfig.shareTag)) {
                    //不包含分享标记时拼上url、网站名称
                    shareContent = shareContent + shareUrl + "分享自@晨光资讯";
                } else {
                    shareContent += "分享自@晨光资讯";
                }
            }
        } else {
            // Empty content becomes just the link followed by the suffix.
            shareContent = shareUrl + "分享自@晨光资讯";
        }
    }

    @Override
    public void onClick(View v) {
        dismissIfShowing();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry at this position in the adapter's static shareMedias array selects the
        // copy-link action instead of a platform share.
        com.umeng.socialize.bean.SHARE_MEDIA shareTo = ShareBoardAdapter.shareMedias[position];
        if (shareTo != null) {
            shareTo(shareTo);
        } else {
            // A clipboard failure is only logged, and the popup is still dismissed below.
            if (!TextUtils.isEmpty(shareUrl)) {
                //复制链接
                try {
                    ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                    Toast.makeText(mActivity, "复制链接成功，可以粘贴内容到您需要的地方了", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        dismissIfShowing();
    }

    /**
     * Every click path calls this, so it does nothing when the popup is already closed.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void showAtBottom() {
        // The popup is anchored to the bottom of the decor view, and the guard stops a second call
        // from showing it twice.
        if (mActivity != null && !isShowing())
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享到
     * @param share_media
     */
    public void shareTo(com.umeng.socialize.bean.SHARE_MEDIA share_media) {
        // This shares shareText, not shareContent, together with the logo image and the link.
        // Results go to the listener given to the constructor.
        new ShareAction(mActivity).setPlatform(share_media)
                .setCallback(shareListener)
                .withText(shareText)
                .withTitle(shareTitle)
                .withMedia(shareMedia)
                .withTargetUrl(shareUrl)
                .share();
    }
}
