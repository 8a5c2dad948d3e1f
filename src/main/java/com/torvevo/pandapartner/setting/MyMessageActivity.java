/*
 * Shows a three-tab message screen: a ViewPager whose pages each hold a new HomeMessgeFragment,
 * titled from the string resources in titlesIDS and linked to a TabPageIndicator. onCreate sets
 * the indicator theme and inflates the layout. findView binds the header views and the back
 * listener, and then initView sets the title, shows the edit button and attaches a local adapter
 * to the pager and indicator. Only a click on the back button does anything: it finishes the
 * activity.
 */
package com.torvevo.pandapartner.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvevo.pandapartner.R;
import com.torvevo.pandapartner.base.activity.BaseActivity;
import com.torvevo.pandapartner.setting.fragment.DownloadedFragment;
import com.torvevo.pandapartner.setting.fragment.HomeMessgeFragment;
import com.viewpagerindicator.TabPageIndicator;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
	private TabPageIndicator tabPageIndicator;
	private ViewPagerAdapter adapter;
	private Context mContext;
	private ImageButton back;
	private TextView tv_title;
	private ImageButton btnEdit;
	private DownloadedFragment downloadedFragment; 
	private ViewPager pager;

	
	public static final String TAG_ALL_MESSAGE="ALL_MESSAGE";
	public static final String TAG_NO_LOOK_MESSAGE="NO_LOOK_MESSAGE";
	public static final String TAG_LOOK_MESSAGE="LOOK_MESSAGE";
	
	/**
	 * The order of these ids is the tab order, and the array length is the page count reported by
	 * getCount.
	 */
	private static final int[] titlesIDS = {
		R.string.all_my_message,R.string.no_look_my_message,R.string.look_my_message
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.activity_my_message);

		findView();
		initView();
	}
	
	
	
	private void findView() {
		back = (ImageButton) findViewById(R.id.activity_back_button_user);
		btnEdit = (ImageButton) findViewById(R.id.activity_edit_text_view);
		tv_title = (TextView) findViewById(R.id.activity_title_text_view);
		tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.viewpager);
		back.setOnClickListener(this);	
	}



	private void initView() {
		tv_title.setText("我的消息");
		btnEdit.setVisibility(View.VISIBLE);
		
		pager = (ViewPager) findViewById(R.id.viewpager);
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}
	
	

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so only a back click matches the id and
		// finishes the screen.
		if(v.getId()==back.getId()){
			finish();
		}
		
	}

	
	/**
	 * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
	 * only when no fragment exists yet for a position.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter{

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			// Positions 0, 1 and 2 all get a HomeMessgeFragment. Any other position returns null,
			// which getCount (3) keeps the pager from asking for.
			if(position==0){
				fragment=new HomeMessgeFragment();
			}else if(position==1){
				fragment=new HomeMessgeFragment();
			}else if(position==2){
				fragment=new HomeMessgeFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return titlesIDS.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence string = null;
			// If the lookup fails, for example with an index past titlesIDS, the method falls back
			// to the superclass title instead of throwing.
			try {
				string = getResources().getString(titlesIDS[position]);
			} catch(Exception e) {
				e.printStackTrace();
				string = super.getPageTitle(position);
			}
			return string;
		}

	
	}
	
}
