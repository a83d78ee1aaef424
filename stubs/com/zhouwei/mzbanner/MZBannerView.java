// Stand-in for MZBannerView (com.zhouwei.mzbanner): a FrameLayout holding a ViewPager of pages made by
// MZViewHolders, turned to the next page every delayedTime ms by a Handler while started, with page
// clicks reported by data position.
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.List;

public class MZBannerView extends FrameLayout {

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDelayedTime = 3000;
    private boolean mRunning;
    private BannerPageClickListener mClickListener;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter == null || adapter.getCount() < 2) return;
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
            mHandler.postDelayed(this, mDelayedTime);
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public <T> void setPages(final List<T> datas, final MZHolderCreator<? extends MZViewHolder<T>> creator) {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                MZViewHolder<T> holder = creator.createViewHolder();
                View view = holder.createView(container.getContext());
                holder.onBind(container.getContext(), position, datas.get(position));
                view.setOnClickListener(v -> {
                    if (mClickListener != null) mClickListener.onPageClick(v, position);
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    public int getDelayedTime() {
        return mDelayedTime;
    }

    public void setDelayedTime(int delayedTime) {
        mDelayedTime = delayedTime;
    }

    public void start() {
        mRunning = true;
        mHandler.removeCallbacks(mNextPage);
        mHandler.postDelayed(mNextPage, mDelayedTime);
    }

    public void pause() {
        mRunning = false;
        mHandler.removeCallbacks(mNextPage);
    }

    public void addPageChangeLisnter(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        mClickListener = listener;
    }

    /** A finger on the banner holds the paging until it lifts. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mRunning && action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mNextPage);
        } else if (mRunning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mHandler.removeCallbacks(mNextPage);
            mHandler.postDelayed(mNextPage, mDelayedTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRunning) start();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
