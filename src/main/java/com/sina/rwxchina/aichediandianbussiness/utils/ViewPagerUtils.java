/*
 * Runs an auto-scrolling image carousel: viewpager_go loads each image path into an ImageView with
 * Picasso, adds one dot per image to the given layout, and attaches an adapter, a page listener
 * that highlights the dot for the selected page, and a touch listener. A background thread
 * advances the shared currentImgIndex every two seconds and, unless a touch is in progress, posts
 * the next index through adHandler so the page changes on the handler's thread. Each call to
 * viewpager_go adds another set of dots and another thread.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewPagerUtils {

	private ViewPager viewPager;
	public Context context;// 上下文
	private View[] dots; // 用来显示个数
	/**
	 * Written by the touch listener on the UI thread and read by the scroll thread; false while a
	 * finger is down or moving.
	 */
	private boolean isContinue;
	private ImageView[] imageviews;
	private LinearLayout dotViewGroup;

	// 加载网络图片用的路径集合
	private ArrayList<String> mImgPath = new ArrayList<String>();

	public ViewPagerUtils(Context mContext, ArrayList<String> mImgPath, ViewPager mViewPager,
			LinearLayout mLinearLayout) {
		this.context = mContext;
		this.mImgPath = mImgPath;
		this.viewPager = mViewPager;
		this.dotViewGroup = mLinearLayout;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * object must be created on a thread with a Looper, normally the main thread, where
	 * setCurrentItem then runs.
	 */
	private Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.arg1);
		}
	};
	/**
	 * Set to the image count at start, incremented by sleep before each tick and set to the
	 * selected page on each swipe; sent values are taken modulo the count.
	 */
	private int currentImgIndex;

	public void viewpager_go() {

		isContinue = true;

		imageviews = new ImageView[mImgPath.size()];
		// 将广告的图片加入ImageView
		for (int i = 0; i < imageviews.length; i++) {
			ImageView tempImg = new ImageView(context);
			// Every ".." is removed before the path is appended to IMAGE_PATH, so ../data/a.jpg
			// becomes /data/a.jpg.
			Picasso.with(context).load(Path.IMAGE_PATH + mImgPath.get(i).replace("..", "")).into(tempImg);
			imageviews[i] = tempImg;
		}
		// 将小点的View加入
		dots = new View[imageviews.length];
		for (int i = 0; i < imageviews.length; i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(5, 5, 5, 5);
			dot.setLayoutParams(params);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.dot_focused);
			} else {
				dot.setBackgroundResource(R.drawable.dot_normal);
			}
			dots[i] = dot;
			dotViewGroup.addView(dot);
		}

		// viewPager的适配器
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setCurrentItem(0);
		// Starting at the count means that, with 3 images, the first tick sends 4 % 3 = 1, the
		// second page.
		currentImgIndex = imageviews.length;
		// 随着viewPageer的滑动改变图片下面的点
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				currentImgIndex = index;
				for (int i = 0; i < imageviews.length; i++) {
					// The modulo maps a page index onto a dot; with the adapter's count equal to
					// the image count, the index is already in range.
					if (i == (currentImgIndex % imageviews.length)) {
						dots[i].setBackgroundResource(R.drawable.dot_focused);
					} else {
						dots[i].setBackgroundResource(R.drawable.dot_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false leaves the event to the ViewPager, so manual swiping still
				// works.
				return false;
			}
		});
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					sleep();
					if (isContinue) {
						Message message = adHandler.obtainMessage();
						// Needs at least one image; with none, this modulo by zero throws
						// ArithmeticException on the scroll thread.
						message.arg1 = currentImgIndex % imageviews.length;
						adHandler.sendMessage(message);
					}
				}
			}
		});

		th.start();
	}

	private void sleep() {
		// Increments before waiting, so the index sent after each pause is one past the last; an
		// interrupt only cuts the wait short.
		currentImgIndex++;
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
		}
	}

	// viewPager的适配器
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * Pages map to images by position modulo the count, matching instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageviews[position % imageviews.length]);
		}

		@Override
		public int getCount() {
			return imageviews.length;
		}

		// 填充ViewPager的页面
		@Override
		public Object instantiateItem(View viewPager, int position) {

			// addView throws if the image still has a parent; the exception is caught and the same
			// image is returned anyway.
			try {
				((ViewPager) viewPager).addView(imageviews[position % imageviews.length], 0);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return imageviews[position % imageviews.length];
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page belongs to an object only when it is that very ImageView, since
			// instantiateItem returns the view itself.
			return arg0 == arg1;
		}
	}
}
