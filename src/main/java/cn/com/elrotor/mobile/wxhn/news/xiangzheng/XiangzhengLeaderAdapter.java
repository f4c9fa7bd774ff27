/*
 * Backs a list of leaders, where each row shows the leader's picture, keywords line, abstract and
 * a vertical list of that leader's news titles. Rows are recycled through a ViewHolder kept in the
 * view tag. Each bind empties and rebuilds the nested news list, and every title opens its item
 * through NewsNavigator. setLeaders swaps the backing list and redraws.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class XiangzhengLeaderAdapter extends BaseAdapter {
    private Context context;
    private List<XZ_leader> leaders;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getLeader(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified by position through getItem and
        // getLeader.
        return 0;
    }

    public XiangzhengLeaderAdapter(Context cxt, List<XZ_leader> list) {
        context = cxt;
        leaders = list;
        // The one inflater builds both the row layout and each nested news line.
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list may be null; getCount then reports 0 and getView draws nothing.
     */
    public void setLeaders(List<XZ_leader> list) {
        leaders = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return leaders != null && leaders.size() > 0 ? leaders.size() : 0;
    }

    public XZ_leader getLeader(int position) {
        // Expects a non-null list and a position below getCount; there is no bounds check.
        return leaders.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_xz_leader, null);
            holder.leaderImage = (ImageView) convertView.findViewById(R.id.iv_leader);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.newsContainer = (LinearLayout) convertView.findViewById(R.id.ll_news);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the previous leader's news lines; without this they would
        // stay and new ones would pile up after them.
        holder.newsContainer.removeAllViews();
        if (leaders != null && leaders.size() > 0) {
            final XZ_leader leader = leaders.get(position);
            if (leader != null) {
                holder.nameText.setText(leader.getKeyWords());
                holder.descText.setText(leader.getAbsContent());
                // The same default icon shows while loading and if loading fails, so a recycled
                // row never keeps another leader's picture.
                Glide.with(context).load(leader.getPicUrl()).centerCrop().crossFade().placeholder(R.mipmap.icon_defult_xw).error(R.mipmap.icon_defult_xw).into(holder.leaderImage);
                if (leader.newsList != null && leader.newsList.size() > 0) {
                    for (int i = 0; i < leader.newsList.size(); i++) {
                        final News_list news = leader.newsList.get(i);
                        // Passing the container with attach false gives the line the container's
                        // layout params; addView below attaches it.
                        View item = inflater.inflate(R.layout.item_xz_leader_news, holder.newsContainer, false);
                        TextView titleText = (TextView) item.findViewById(R.id.tv_title);
                        titleText.setText(news.Title);
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The context passed to the constructor must be an Activity or
                                // this cast throws on click.
                                NewsNavigator.openItem((Activity) context, news);
                            }
                        });
                        holder.newsContainer.addView(item);
                    }
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView leaderImage;
        private TextView nameText;
        private TextView descText;
        private LinearLayout newsContainer;
    }
}
