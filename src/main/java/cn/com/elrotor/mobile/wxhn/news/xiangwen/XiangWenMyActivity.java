/*
 * Shows three tabbed lists (theme, reply, collect) in a ViewPager. A back button finishes the
 * activity, and an edit button, hidden at start, opens EditActivity. Tab selection is driven by
 * focus: a tab gaining focus moves the pager, and a page change requests focus on its tab. Both
 * paths mark the matching underline through updateUnderline. Pages are matched to tabs by the
 * ordinals of MyListType, and the pager adapter builds a new fragment for each page it is asked
 * for.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;

public class XiangWenMyActivity extends BaseSwipeBackActivity implements View.OnClickListener, View.OnFocusChangeListener
{
	/**
	 * Used by ensureFragment's switch; the pager and focus handling use MyListType ordinals
	 * instead.
	 */
	public static final int TYPE_THEME = 0;
	public static final int TYPE_REPLY = 1;
	public static final int TYPE_COLLECT = 2;

	private ImageView backButton;
	private TextView editButton;
	private Button themeTab;
	private Button replyTab;
	private Button collectTab;
	private ViewPager viewPager;

	private View tabThemeUnderline;
	private View tabReplyUnderline;
	private View tabCollectUnderline;

	private XiangWenPagerAdapter pagerAdapter;

	private ThemeFragment themeFragment = null;
	private ReplyFragment replyFragment = null;
	private CollectFragment collectFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangwen_my);
		initViews();
	}

	private void initViews()
	{
		backButton = (ImageView) findViewById(R.id.xiangwen_my_back);
		editButton = (TextView) findViewById(R.id.xiangwen_my_edit);
		themeTab = (Button) findViewById(R.id.xiangwen_my_theme);
		replyTab = (Button) findViewById(R.id.xiangwen_my_reply);
		collectTab = (Button) findViewById(R.id.xiangwen_my_collect);
		viewPager = (ViewPager) findViewById(R.id.xiangwen_my_viewpager);

		tabThemeUnderline = findViewById(R.id.xiangwen_my_theme_underline);
		tabReplyUnderline = findViewById(R.id.xiangwen_my_reply_underline);
		tabCollectUnderline = findViewById(R.id.xiangwen_my_collect_underline);

		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		editButton.setVisibility(View.INVISIBLE);

		// The theme tab starts focused with its underline selected before the focus listeners are
		// attached, so this initial focus does not call onFocusChange.
		themeTab.requestFocus();
		tabThemeUnderline.setSelected(true);

		themeTab.setOnFocusChangeListener(this);
		replyTab.setOnFocusChangeListener(this);
		collectTab.setOnFocusChangeListener(this);

		pagerAdapter = new XiangWenPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.xiangwen_my_back:
				finish();
				break;
			case R.id.xiangwen_my_edit:
				startActivity(new Intent(this, EditActivity.class));
				break;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int i, float v, int i2)
		{

		}

		@Override
		public void onPageSelected(int i)
		{
			// Requesting focus on the tab triggers onFocusChange, which underlines it again and
			// calls setCurrentItem with the page already shown.
			if (i == MyListType.TYPE_THEME.ordinal())
			{
				themeTab.requestFocus();
				updateUnderline(tabThemeUnderline);
			}
			else if (i == MyListType.TYPE_REPLY.ordinal())
			{
				replyTab.requestFocus();
				updateUnderline(tabReplyUnderline);
			}
			else if (i == MyListType.TYPE_COLLECT.ordinal())
			{
				collectTab.requestFocus();
				updateUnderline(tabCollectUnderline);
			}
		}

		@Override
		public void onPageScrollStateChanged(int i)
		{

		}
	};

	/**
	 * Lazily creates one fragment per TYPE_ constant and keeps it in the matching field, so
	 * repeated calls reuse the same instance. Other positions leave every field unchanged.
	 */
	private void ensureFragment(int position)
	{
		BaseFragment updateBaseFragment = null;

		switch (position)
		{
			case TYPE_THEME:
				if (themeFragment == null)
				{
					themeFragment = ThemeFragment.newInstance();
				}
				updateBaseFragment = themeFragment;
				break;
			case TYPE_REPLY:
				if (replyFragment == null)
				{
					replyFragment = ReplyFragment.newInstance();
				}
				updateBaseFragment = replyFragment;
				break;
			case TYPE_COLLECT:
				if (collectFragment == null)
				{
					collectFragment = CollectFragment.newInstance();
				}
				updateBaseFragment = collectFragment;
				break;
			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Stays -1 for any view other than the three tabs, and the -1 guard then leaves the pager
		// where it is.
		int selectedItem = -1;
		// Losing focus is ignored; only the tab that gains focus changes the page and underline.
		if (hasFocus)
		{
			switch (v.getId())
			{
				case R.id.xiangwen_my_theme:
					selectedItem = MyListType.TYPE_THEME.ordinal();
					updateUnderline(tabThemeUnderline);
					break;
				case R.id.xiangwen_my_reply:
					selectedItem = MyListType.TYPE_REPLY.ordinal();
					updateUnderline(tabReplyUnderline);
					break;
				case R.id.xiangwen_my_collect:
					selectedItem = MyListType.TYPE_COLLECT.ordinal();
					updateUnderline(tabCollectUnderline);
					break;
			}
			if (viewPager != null && selectedItem > -1)
			{
				viewPager.setCurrentItem(selectedItem);
			}
		}
	}

	/**
	 * Compares ids, so exactly one underline is selected when the argument is one of the three
	 * underline views.
	 */
	private void updateUnderline(View view)
	{
		tabThemeUnderline.setSelected(view.getId() == tabThemeUnderline.getId());
		tabReplyUnderline.setSelected(view.getId() == tabReplyUnderline.getId());
		tabCollectUnderline.setSelected(view.getId() == tabCollectUnderline.getId());
	}

	private class XiangWenPagerAdapter extends FragmentStatePagerAdapter
	{
		private XiangWenPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int i)
		{
			BaseFragment baseFragment = null;
			if (i == MyListType.TYPE_THEME.ordinal())
			{
				baseFragment = ThemeFragment.newInstance();
			}
			else if (i == MyListType.TYPE_REPLY.ordinal())
			{
				baseFragment = ReplyFragment.newInstance();
			}
			else if (i == MyListType.TYPE_COLLECT.ordinal())
			{
				baseFragment = CollectFragment.newInstance();
			}

			return baseFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount()
		{
			// One page per MyListType constant.
			return MyListType.values().length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page count as gone whenever notifyDataSetChanged is
			// called, so all pages are recreated.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the fragment through its own fragment manager before the superclass destroys
			// the page.
			FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
			if (trans != null)
			{
				trans.remove((Fragment) object);
				trans.commit();
			}
			super.destroyItem(container, position, object);
		}
	}
}
