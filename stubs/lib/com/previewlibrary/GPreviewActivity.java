// Stand-in for ZoomPreviewPicture (com.previewlibrary.GPreviewActivity), written from this app's
// calls: full-screen pager over the pictures GPreviewBuilder passed, one user fragment per picture,
// opened at the given index, with a dot or number indicator.
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;
import com.previewlibrary.wight.PhotoViewPager;

import java.util.List;

/**
 * This opens straight on the chosen page and closes with no animation. The library's activity
 * zooms in from the thumbnail's on-screen bounds and zooms back out to them when it closes.
 */
public class GPreviewActivity extends FragmentActivity {

    private List<IThumbViewInfo> imgUrls;
    private GPreviewBuilder.IndicatorType type;
    private TextView indicator;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgUrls = (List<IThumbViewInfo>) getIntent().getSerializableExtra(GPreviewBuilder.KEY_DATA);
        type = (GPreviewBuilder.IndicatorType) getIntent().getSerializableExtra(GPreviewBuilder.KEY_TYPE);
        final boolean singleFling = getIntent().getBooleanExtra(GPreviewBuilder.KEY_SINGLE_FLING, false);
        final Class<? extends BasePhotoFragment> fragmentClass =
                (Class<? extends BasePhotoFragment>) getIntent().getSerializableExtra(GPreviewBuilder.KEY_FRAGMENT);
        int currentIndex = getIntent().getIntExtra(GPreviewBuilder.KEY_INDEX, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        PhotoViewPager viewPager = new PhotoViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = Math.round(24 * getResources().getDisplayMetrics().density);
        root.addView(indicator, params);
        setContentView(root);

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return BasePhotoFragment.getInstance(GPreviewActivity.this, fragmentClass, imgUrls.get(position), singleFling);
            }

            @Override
            public int getCount() {
                return imgUrls.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        viewPager.setCurrentItem(currentIndex, false);
        showIndicator(currentIndex);
    }

    private void showIndicator(int position) {
        if (type == GPreviewBuilder.IndicatorType.Number) {
            indicator.setText((position + 1) + "/" + imgUrls.size());
        } else {
            // The dot indicator here is a row of text characters in a TextView. The library draws
            // its dot indicator with a dedicated view.
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < imgUrls.size(); i++) {
                dots.append(i == position ? "\u25CF" : "\u25CB").append(i < imgUrls.size() - 1 ? " " : "");
            }
            indicator.setText(dots);
        }
        indicator.setVisibility(imgUrls.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZoomMediaLoader.getInstance().getLoader().clearMemory(this);
    }
}
