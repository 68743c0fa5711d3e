/*
 * Shows a five-page pager with a tab indicator, previous and next arrows, and a skip button. The
 * arrows move one page at a time; next on the last page closes the screen, and skip closes it from
 * any page. The image TypedArray obtained in setupPager is recycled in onDestroy.
 */
package com.fenvotec.videocallsantaspanish;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvotec.videocallsantaspanish.adapter.IntroPagerAdapter;

import java.util.ArrayList;

public class WhatsNewActivity extends AppCompatActivity {

	final String tag = WhatsNewActivity.class.getName();
	ViewPager pager;
	IntroPagerAdapter pagerAdapter;
	TypedArray images;
	ArrayList<Integer> imageIds = new ArrayList<Integer>();
	/**
	 * Refreshed from the pager before each arrow is handled, so swiping keeps it in step.
	 */
	int currentPage = 0;
	String [] titles;
	String [] texts;
	ImageView skipButton;
	TabLayout indicator;
	ImageView previousArrow;
	ImageView nextArrow;
	
	View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) 
		{
			int id = view.getId();

			switch (id) 
			{	
			case R.id.whats_new_previous_arrow:
				{
					currentPage = pager.getCurrentItem();
					
					// On the first page, previous does nothing.
					if (currentPage > 0) 
					{
						int targetPage = currentPage;
						--targetPage;
						pager.setCurrentItem(targetPage);
					}
				}
				break;					
				
			case R.id.whats_new_next_arrow:
				{
					currentPage = pager.getCurrentItem();

					// 4 is the last index of the five pages given to the adapter in setupPager;
					// changing the page count needs both values changed.
					if (currentPage < 4) 
					{
						int targetPage = currentPage;
						++targetPage;
						pager.setCurrentItem(targetPage);
					} 
					else
					{
						finish();
					}
				}

				break;		
				
			case R.id.whats_new_skip:
				{
					finish();
				}
				
				break;		

			default:

				break;		
			}
		}
	};
	
	private void setupPager ()
	{
		images = this.getResources().obtainTypedArray (R.array.whats_new_imgs);
		
		for (int i=0;i<images.length();i++)
		{
		   // getResourceId gives -1 for an entry that is not a resource.
		   imageIds.add(images.getResourceId(i, -1));
		}
		
		// The adapter is given 5 pages; the next arrow's last-page check assumes that count.
		pagerAdapter  = new IntroPagerAdapter(getSupportFragmentManager(), 5);
		pager = this.findViewById(R.id.whats_new_center_viewpager);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels){}
			@Override
			public void onPageScrollStateChanged(int state){}
		});
		
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(indicator));
		
		indicator = this.findViewById(R.id.whats_new_indicator);
		// Builds one tab per pager page; the true argument lets the tabs follow later adapter
		// changes.
		indicator.setupWithViewPager(pager, true);
		
		indicator.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab){}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab){}
		});
		
		previousArrow = this.findViewById(R.id.whats_new_previous_arrow);
		previousArrow.setOnClickListener(navClickListener);
		
		nextArrow = this.findViewById(R.id.whats_new_next_arrow);
		nextArrow.setOnClickListener(navClickListener);

		
		titles = this.getResources().getStringArray(R.array.whats_new_title);
		texts = this.getResources().getStringArray(R.array.whats_new_text);
		
		skipButton = this.findViewById(R.id.whats_new_skip);
		skipButton.setOnClickListener(navClickListener);
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whats_new_page);
		
		setupPager ();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// The TypedArray from setupPager is released here, so it stays held for the activity's
		// whole life.
		images.recycle();
	}
}
