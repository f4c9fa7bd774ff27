/*
 * Pages through a news gallery one picture at a time, showing the index, title and text of the
 * current one. Without a "position" extra, loadData asks NewsRepository for the detail and at once
 * shows the gallery already stored; DataLoadHandler then reads the store again, so the pager
 * always shows stored data. With "position", it pages only the article's stored picture URLs from
 * that index, with no request. tujis is the one list the adapter, showText and the handler all
 * read.
 */
package cn.com.elrotor.mobile.wxhn.news.detail;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.news.data.NewsRepository;
import cn.com.elrotor.mobile.wxhn.news.db.IMG;
import cn.com.elrotor.mobile.wxhn.news.db.Tuji;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集：the gallery's pictures (Tuji, stored under the news ID) paged one by one, each with its
 * title and text. The stored pictures show at once; the server's reply reloads them. Opened with a
 * "position", it pages the article's stored pictures (IMG) instead, from that one.
 */
public class GalleryActivity extends BaseSwipeBackActivity {
	private ViewPager viewPager;
	private TextView indexText, titleText, contentText;
	private TipsView tipsView;
	/**
	 * Replaced wholesale by showPictures; the adapter reads this field on every call, so it always
	 * sees the current list.
	 */
	private List<Tuji> tujis = new ArrayList<Tuji>();
	private String newsId, tid, classId;
	private int zt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// The gallery gets the news ID as "ID" and its tid as "tid".
		newsId = getIntent().getStringExtra("ID");
		tid = getIntent().getStringExtra("tid");
		classId = getIntent().getStringExtra("classid");
		zt = getIntent().getIntExtra("zt", 0);

		findViewById(R.id.common_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.common_center)).setText(getIntent().getStringExtra("title"));
		indexText = (TextView) findViewById(R.id.gallery_index);
		titleText = (TextView) findViewById(R.id.gallery_title);
		contentText = (TextView) findViewById(R.id.gallery_text);
		viewPager = (ViewPager) findViewById(R.id.gallery_pager);
		viewPager.setAdapter(new GalleryAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showText(position);
			}
		});
		tipsView = new TipsController(this, findViewById(R.id.gallery_layout), new TipsController.OnRetryListener() {
			@Override
			public void onRetry() {
				loadData();
			}
		});
		// These entries carry only an image URL, so the title and text lines stay empty; no
		// request is made and no loading tip is shown.
		if (getIntent().hasExtra("position")) {
			for (IMG img : NewsRepository.queryImageList(this, newsId)) {
				Tuji picture = new Tuji();
				picture.ImageUrl = img.url;
				tujis.add(picture);
			}
			// setCurrentItem works against the adapter's count, so the count has to be updated
			// first.
			viewPager.getAdapter().notifyDataSetChanged();
			viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
			// Fills the text for the starting page directly rather than waiting on the page
			// listener.
			showText(viewPager.getCurrentItem());
		} else {
			loadData();
		}
	}

	private void loadData() {
		// The request goes out first, then the stored gallery shows at once; the loading tip
		// appears only when the store had no picture.
		NewsRepository.requestNewsDetail(this, newsId, tid, classId, String.valueOf(zt),
				new Messenger(new DataLoadHandler(this)));
		showPictures();
		if (tujis.size() == 0) {
			tipsView.showLoading(true);
		}
	}

	private void showPictures() {
		tujis = NewsRepository.queryTujiList(this, newsId);
		viewPager.getAdapter().notifyDataSetChanged();
		showText(viewPager.getCurrentItem());
	}

	/**
	 * Guards against an empty list or a position past its end, such as after a reload that came
	 * back shorter; the old text then stays. For position 2 of 10 pictures the index reads "3/10".
	 */
	private void showText(int position) {
		if (position >= tujis.size()) {
			return;
		}
		Tuji tuji = tujis.get(position);
		indexText.setText((position + 1) + "/" + tujis.size());
		titleText.setText(tuji.Title);
		contentText.setText(tuji.Content);
	}

	private class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return tujis.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Glide.with(GalleryActivity.this).load(tujis.get(position).ImageUrl).placeholder(R.mipmap.default_pic_bigimg)
					.error(R.mipmap.default_pic_bigimg).into(image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so pictures from a
			// replaced list never stay on screen.
			return POSITION_NONE;
		}
	}

	/**
	 * arg1 1 and 0 mean the stored gallery is current; a failure shows its tip when no picture is
	 * shown yet.
	 */
	private static class DataLoadHandler extends ActivityReplyHandler<GalleryActivity> {
		DataLoadHandler(GalleryActivity activity) {
			super(activity);
		}

		@Override
		void handleMessage(GalleryActivity activity, Message msg) {
			// Hidden whatever arg1 is, before the empty or failure tip may take its place.
			activity.tipsView.hideLoading();
			switch (msg.arg1) {
			case 0:
			case 1:
				// The reply itself is not read: the stored list is loaded again, and an empty
				// result shows the empty tip.
				activity.showPictures();
				if (activity.tujis.size() == 0)
					activity.tipsView.showEmpty();
				break;
			default:
				// A failure with pictures already on screen is silent, so the stored gallery stays
				// usable.
				if (activity.tujis.size() == 0)
					showLoadFailure(activity.tipsView, msg);
				break;
			}
		}
	}
}
