/*
 * Shows one contact's name, head image and phone, decoded from the JSON string passed in the
 * "data" extra. Tapping the start-conversation view opens a RongIM private chat with the contact.
 * Tapping the head image zooms it into a full-screen ViewPager through ZoomTutorial and hides
 * checkarea. ZoomTutorial reports back through onExpanded and onThumbed, and while zoomed, a back
 * press or a photo tap closes the zoom instead of leaving the screen.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.rongyun.bean.ContactBean;
import com.lorrenia.hzy.rongyun.utils.JsonUtils;
import com.lorrenia.hzy.rongyun.utils.ZoomTutorial;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FriendDetailActivity extends BaseActivity implements ZoomTutorial.OnZoomListener {

    private static String TAG = FriendDetailActivity.class.getSimpleName();
    /**
     * These fields are package-private so that the generated ViewBinder can assign them directly.
     */
    @Bind(R.id.name) TextView tv_name;
    @Bind(R.id.headimg) ImageView headimg;
    @Bind(R.id.phone) TextView phone;
    @Bind(R.id.viewpager) ViewPager viewPager;
    @Bind(R.id.checkarea) LinearLayout checkarea;
    /**
     * Set in loadData; initViews fills the views from it only when it is already non-null.
     */
    private ContactBean contactBean;
    private ZoomTutorial zoomTutorial;

    @Override public int getContentViewId() {
	return R.layout.activity_frienddetail;
    }

    @Override public void initViews(Bundle savedInstanceState) {
	setTite("朋友");

	if (contactBean != null) {
	    tv_name.setText(contactBean.getName());
	    x.image().bind(headimg, contactBean.getHeaderUrl());
	    // Shows an empty string when the phone is null or empty.
	    phone.setText(TextUtils.isEmpty(contactBean.getPhone()) ? "" : contactBean.getPhone());
	}
    }

    @Override public void loadData(Bundle savedInstanceState) {
	String res = getIntent().getStringExtra("data");
	// The next line dereferences contactBean, so the extra must hold a JSON object for a
	// ContactBean.
	contactBean = JsonUtils.jsonToObject(res, ContactBean.class);
	Log.i(TAG, "loadData: " + contactBean.getName());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) @OnClick({ R.id.startconvercation, R.id.headimg })
    void startConversation(View view) {
	// Both ids are wired by the binder: startconvercation opens a private chat titled with the
	// contact's name, and headimg starts the zoom.
	if (view.getId() == R.id.startconvercation) {
	    RongIM.getInstance()
		.startPrivateChat(getApplicationContext(), contactBean.getId(), contactBean.getName());
	}
	else if (view.getId() == R.id.headimg) {
	    startZoom(view);
	}
    }

    /**
     * Builds a new ZoomTutorial and a one-page adapter on every tap, so the pager only ever shows
     * this contact's head image.
     */
    private void startZoom(View view) {
	View container = findViewById(R.id.container);
	zoomTutorial = new ZoomTutorial(container, viewPager);
	List<String> list = new ArrayList<>();
	list.add(contactBean.getHeaderUrl());
	ViewPagerAdapter adapter = new ViewPagerAdapter(list, zoomTutorial);
	viewPager.setAdapter(adapter);
	viewPager.setCurrentItem(0);
	zoomTutorial.zoomImageFromThumb(view);
	zoomTutorial.setOnZoomListener(this);
	// checkarea stays hidden until onThumbed reports that the zoom has returned to the thumbnail.
	checkarea.setVisibility(View.GONE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) private void showBigimg() {
	AlertDialog dialog = new AlertDialog.Builder(this).create();
	View view = getLayoutInflater().inflate(R.layout.dialog_image, null);
	PhotoView photoView = (PhotoView) view;
	ImageView imageView = new ImageView(getActivity());
	imageView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
	    WindowManager.LayoutParams.MATCH_PARENT));
	photoView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
	    WindowManager.LayoutParams.MATCH_PARENT));
	photoView.setImageResource(R.drawable.ic_launcher);
	imageView.setImageDrawable(getDrawable(R.drawable.ic_launcher));
	dialog.setContentView(imageView);
	dialog.show();
    }

    @Override public void onExpanded() {
	// Gives the pager a black backdrop once the image has expanded.
	viewPager.setBackgroundColor(getActivity().getResources().getColor(android.R.color.black));
    }

    @Override public void onThumbed() {
	Log.i(TAG, "onThumbed: aaaaaaaaaa");
	checkarea.setVisibility(View.VISIBLE);
    }

    @Override public void onBackPressed() {
	// While the pager is visible, back closes the zoom on the current page instead of finishing
	// the activity.
	if (viewPager.isShown()) {
	    zoomTutorial.closeZoomAnim(viewPager.getCurrentItem());
	}
	else {
	    super.onBackPressed();
	}
    }

    /**
     * Pages are PhotoViews built on demand from image URLs, and each page closes the zoom when
     * tapped.
     */
    class ViewPagerAdapter extends PagerAdapter {

	private List<String> mImageInfos;
	private ZoomTutorial mZoomTutorial;

	public ViewPagerAdapter(List<String> list, ZoomTutorial zoomTutorial) {
	    mImageInfos = list;
	    mZoomTutorial = zoomTutorial;
	}

	@Override public int getCount() {
	    return mImageInfos.size();
	}

	@Override public boolean isViewFromObject(View view, Object object) {
	    // instantiateItem returns the page view itself as its key, so comparing identity is
	    // enough.
	    return view == object;
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object) {
	    // Removes the same view that instantiateItem added to the container.
	    container.removeView((View) object);
	}

	@Override public Object instantiateItem(final ViewGroup container, final int position) {

	    PhotoView photoView = new PhotoView(getActivity());
	    String url = mImageInfos.get(position);
	    x.image().bind(photoView, url);

	    photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
		@Override public void onPhotoTap(View view, float x, float y) {
		    if (mZoomTutorial != null) {
			// Passes this page's position to closeZoomAnim, the same way onBackPressed passes the
			// current item.
			mZoomTutorial.closeZoomAnim(position);
		    }
		}

		@Override public void onOutsidePhotoTap() {

		}
	    });


	    container.addView(photoView);
	    return photoView;
	}
    }
}
