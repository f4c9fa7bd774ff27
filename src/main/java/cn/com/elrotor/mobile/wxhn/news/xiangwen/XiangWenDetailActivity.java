/*
 * Shows one post and its comments in a single pull list, with the post body as a header view and
 * the comments as rows. A pull down reloads both the detail and the first comment page, while a
 * pull up asks for page pageIndex + 1. Each Handler applies the server's reply on the main thread.
 * The post id comes from the intent and has to parse as an int, because like and collect state are
 * looked up by that number. The first refresh starts at the end of onCreate, after the like and
 * collect icons show their stored state.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.news.db.Pinglun;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_detail;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.CommentListLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.CommentPoster;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.FavoriteRepository;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenDetailLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.ZanApi;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 向问详情 (extras id, isNews, isOpenPl): the post above its comments, ten a page; a comment is
 * written below (CommentPoster), a like is given once (ZanApi), and the title bar's right button
 * collects the post or takes it out of the collection (FavoriteRepository). With isOpenPl the
 * comment box has the focus.
 */
@SuppressWarnings("unchecked")
public class XiangWenDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Post id as a string from the intent extra; it is parsed with Integer.parseInt wherever like
     * or collect state is looked up.
     */
    private String id;
    private String isNews;
    /**
     * Null until a detail arrives; a like is only sent once it is set.
     */
    private XW_detail detail;

    private PullToRefreshListView pullListView;
    private CommentAdapter adapter;
    private List<Pinglun> comments = new ArrayList<Pinglun>();
    /**
     * Last comment page merged; it moves only when that page's rows arrive.
     */
    private int pageIndex = 0;

    private TextView titleText;
    private TextView infoText;
    private TextView contentText;
    private TextView authorText;
    private LinearLayout imgsLayout;
    private TextView zanText;
    private EditText commentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangwen_detail);
        id = getIntent().getStringExtra("id");
        isNews = getIntent().getStringExtra("isNews");
        initCommonTitleBar(getString(R.string.xiangwen_detail_title), this);

        // Inflated without a parent because it becomes a list header, and the list gives it its
        // layout params.
        View head = LayoutInflater.from(this).inflate(R.layout.xiangwen_detail_head, null);
        titleText = (TextView) head.findViewById(R.id.xiangwen_detail_title);
        infoText = (TextView) head.findViewById(R.id.xiangwen_detail_info);
        contentText = (TextView) head.findViewById(R.id.xiangwen_detail_content);
        authorText = (TextView) head.findViewById(R.id.xiangwen_detail_author);
        imgsLayout = (LinearLayout) head.findViewById(R.id.xiangwen_detail_imgs);
        // The like count and the comment box are looked up on the activity, not in the header.
        zanText = (TextView) findViewById(R.id.xiangwen_detail_zan);
        commentEdit = (EditText) findViewById(R.id.xiangwen_detail_comment_et);
        zanText.setOnClickListener(this);
        findViewById(R.id.xiangwen_detail_send).setOnClickListener(this);

        pullListView = (PullToRefreshListView) findViewById(R.id.xiangwen_detail_list);
        // Added before setAdapter; null data with false keeps the header from being clicked or
        // selected.
        pullListView.getRefreshableView().addHeaderView(head, null, false);
        adapter = new CommentAdapter(this, comments);
        pullListView.setAdapter(adapter);
        // BOTH allows a pull down to reload everything and a pull up to fetch the next comment
        // page.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The loader's immediate return goes to showDetail, which ignores null, and the
                // server's answer arrives later at detailHandler.
                showDetail(XiangwenDetailLoader.loadXiangwenDetail(XiangWenDetailActivity.this, id, isNews,
                        new Messenger(detailHandler)));
                // Comments are requested alongside the detail; only the comments handler ends the
                // pull spinner, because detailHandler never calls onRefreshComplete.
                CommentListLoader.requestComments(XiangWenDetailActivity.this, id, isNews, 0,
                        new Messenger(new CommentsHandler(0)));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // A new CommentsHandler carries the requested page, so its reply knows whether to
                // append.
                CommentListLoader.requestComments(XiangWenDetailActivity.this, id, isNews, pageIndex + 1,
                        new Messenger(new CommentsHandler(pageIndex + 1)));
            }
        });
        if (getIntent().getBooleanExtra("isOpenPl", false)) {
            commentEdit.requestFocus();
        }
        updateZan();
        updateCollect();
        // Triggers onPullDownToRefresh, so the first load takes the same path as a manual pull.
        pullListView.setRefreshing(true);
    }

    /**
     * Fills the header from a detail and keeps it for collecting; a null item leaves the header
     * unchanged.
     */
    private void showDetail(XW_detail item) {
        if (item == null) {
            return;
        }
        detail = item;
        titleText.setText(item.getTitle());
        infoText.setText(item.getCategory() + "  " + item.getFormat_time() + "  " + item.getLocation() + "  阅读 "
                + item.getViews());
        contentText.setText(item.getContent());
        authorText.setText(item.getAuthor());
        // Overwrites the like count, the text that zanHandler later parses and increments.
        zanText.setText(item.getZan());
        // Old images are removed first, since every refresh calls showDetail again.
        imgsLayout.removeAllViews();
        if (!TextUtils.isEmpty(item.getImgs())) {
            // Imgs is a comma-separated URL list; for example "a.jpg,b.jpg" adds two full-width
            // images in that order.
            for (String url : item.getImgs().split(",")) {
                ImageView image = new ImageView(this);
                // Together with the WRAP_CONTENT height below, adjustViewBounds lets the image
                // keep its aspect ratio at full width.
                image.setAdjustViewBounds(true);
                imgsLayout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                Glide.with(this).load(url).placeholder(R.mipmap.default_pic).into(image);
            }
        }
    }

    private void updateZan() {
        // Picks the filled or plain icon from the stored like state and leaves the count text
        // alone.
        zanText.setCompoundDrawablesWithIntrinsicBounds(ZanApi.isZan(this, Integer.parseInt(id))
                ? R.mipmap.icon_xw_zan_focus : R.mipmap.icon_xw_zan_normal, 0, 0, 0);
    }

    private void updateCollect() {
        // Shows the collected or not-collected icon according to FavoriteRepository's state for
        // this id.
        common_right.setImageResource(FavoriteRepository.isFavorite(this, Integer.parseInt(id))
                ? R.mipmap.btn_shoucang_ok : R.mipmap.btn_shoucang_no);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left:
                finish();
                break;
            case R.id.common_right:
                // Toggles the collection; the add branch toasts only when addFavorite reports
                // success.
                if (FavoriteRepository.isFavorite(this, Integer.parseInt(id))) {
                    FavoriteRepository.removeFavorite(this, Integer.parseInt(id));
                    ToastUtils.showToast(this, "已取消收藏");
                } else if (FavoriteRepository.addFavorite(this, detail)) {
                    ToastUtils.showToast(this, "收藏成功");
                }
                // The icon is re-read from the repository rather than assumed, so an add that does
                // not succeed leaves the not-collected icon.
                updateCollect();
                // Sent on every toggle so that CollectFragment, which listens for this action,
                // reloads.
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("cn.com.elrotor.mobile.wxhn.refresh.xw.shoucang.list"));
                break;
            case R.id.xiangwen_detail_zan:
                // Liked posts post nothing more; the count shows once the server has it.
                if (detail != null && !ZanApi.isZan(this, Integer.parseInt(id))) {
                    ZanApi.postZan(this, id, isNews, new Messenger(zanHandler));
                }
                break;
            case R.id.xiangwen_detail_send:
                // Sends the trimmed text, and the outcome comes back to commentHandler.
                CommentPoster.postComment(this, id, isNews, commentEdit.getText().toString().trim(),
                        new Messenger(commentHandler));
                break;
        }
    }

    /**
     * These handlers are built while the activity is constructed on the main thread, so they use
     * its looper and their replies run on the UI thread.
     */
    private Handler detailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 or 0 carry the detail (changed or not), 3 means none, -1 and -99 a failure.
            if (msg.arg1 == 1 || msg.arg1 == 0) {
                // The detail is the first element of the list that is itself the first element of
                // the "list" parcelable array.
                showDetail((XW_detail) ((List<Object>) msg.getData().getParcelableArrayList("list").get(0)).get(0));
            } else {
                ToastUtils.showToast(XiangWenDetailActivity.this, (String) msg.obj);
            }
        }
    };

    private Handler zanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                // Adds one to the shown count locally instead of reloading; for example "12"
                // becomes "13".
                zanText.setText(String.valueOf(Integer.parseInt(zanText.getText().toString()) + 1));
                // Re-reads the stored like state to redraw the icon.
                updateZan();
            } else {
                ToastUtils.showToast(XiangWenDetailActivity.this, (String) msg.obj);
            }
        }
    };

    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, success or failure, shows its text.
            ToastUtils.showToast(XiangWenDetailActivity.this, (String) msg.obj);
            // A stored comment shows at the top of the first page.
            if (msg.arg1 == 1) {
                // The box is cleared only on success, so a failed comment stays there to be sent
                // again.
                commentEdit.setText("");
                // A fresh page-0 handler replaces the shown comments and resets pageIndex to 0.
                CommentListLoader.requestComments(XiangWenDetailActivity.this, id, isNews, 0,
                        new Messenger(new CommentsHandler(0)));
            }
        }
    };

    /**
     * 1 carries a page of comments, 2 means no more, 3 no comments at all, -1 and -99 a failure.
     */
    private class CommentsHandler extends Handler {
        /**
         * The page this handler's request asked for; 0 replaces the comments and any other page
         * appends.
         */
        private final int page;

        CommentsHandler(int page) {
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            // Ends the spinner whatever the code.
            pullListView.onRefreshComplete();
            switch (msg.arg1) {
                case 1:
                    if (page == 0) {
                        comments.clear();
                    }
                    comments.addAll((List<Pinglun>) msg.getData().getParcelableArrayList("list").get(0));
                    // For example, after page 0 a pull up asks for page 1 and on success pageIndex
                    // becomes 1, while a code 2 leaves it at 0.
                    pageIndex = page;
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    ToastUtils.showToast(XiangWenDetailActivity.this, "没有更多了！");
                    break;
                case 3:
                    // Code 3 clears whatever was shown, whichever page was asked for.
                    comments.clear();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    ToastUtils.showToast(XiangWenDetailActivity.this, (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Draws rows straight from the comments list that the handlers change, so each change is
     * followed by notifyDataSetChanged.
     */
    private static class CommentAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<Pinglun> items;

        CommentAdapter(Context context, List<Pinglun> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both text views are set every time so no old text is
            // left behind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xiangwen_comment_item, parent, false);
            }
            // The first line holds the author and then the date; dateline is multiplied by 1000
            // because DateFormat.format takes milliseconds.
            Pinglun comment = items.get(position);
            ((TextView) convertView.findViewById(R.id.xiangwen_comment_author)).setText(comment.author + "  "
                    + DateFormat.format("yyyy-MM-dd HH:mm", comment.dateline * 1000));
            ((TextView) convertView.findViewById(R.id.xiangwen_comment_content)).setText(comment.content);
            return convertView;
        }
    }
}
