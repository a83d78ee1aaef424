// Stand-in for flowlayout-lib's TagFlowLayout (com.zhy.view.flowlayout): a FlowLayout filled from a
// TagAdapter; each tag view is wrapped in a clickable frame that reports its position to the
// OnTagClickListener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            FrameLayout frame = new FrameLayout(getContext());
            ViewGroup.LayoutParams childLp = tag.getLayoutParams();
            MarginLayoutParams frameLp = childLp instanceof MarginLayoutParams
                    ? new MarginLayoutParams((MarginLayoutParams) childLp)
                    : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            frameLp.width = LayoutParams.WRAP_CONTENT;
            frameLp.height = LayoutParams.WRAP_CONTENT;
            frame.addView(tag, new FrameLayout.LayoutParams(
                    childLp != null ? childLp.width : LayoutParams.WRAP_CONTENT,
                    childLp != null ? childLp.height : LayoutParams.WRAP_CONTENT));
            final int position = i;
            frame.setOnClickListener(v -> {
                if (onTagClickListener != null) onTagClickListener.onTagClick(v, position, this);
            });
            addView(frame, frameLp);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }
}
