// Stand-in for NiceDialog's BaseNiceDialog (com.othershe.nicedialog): a support DialogFragment that
// inflates the given layout, hands it to the ViewConvertListener and sizes its window (margin, height
// in dp, dim amount, bottom placement, outside-touch cancel).
package com.othershe.nicedialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BaseNiceDialog extends DialogFragment {
    private int layoutId;
    private ViewConvertListener convertListener;
    private int margin;
    private int height;
    private float dimAmount = 0.5f;
    private boolean showBottom;
    private boolean outCancel = true;

    public BaseNiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public BaseNiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    /** Left and right margin in dp. */
    public BaseNiceDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /** Height in dp; 0 wraps the content. */
    public BaseNiceDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public BaseNiceDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseNiceDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseNiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseNiceDialog show(FragmentManager manager) {
        // This goes through DialogFragment.show, whose plain commit throws once the activity's
        // state is saved. The NiceDialog library adds the fragment with commitAllowingStateLoss
        // instead.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // The NiceDialog library keeps its settings and the listener, which is Parcelable there,
        // in the saved state and shows the dialog again.
        if (convertListener == null) {
            // Recreated by the system: the listener was not kept, so the dialog is dropped.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == 0 || convertListener == null) return null;
        View view = inflater.inflate(layoutId, container, false);
        convertListener.convertView(new ViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        getDialog().setCanceledOnTouchOutside(outCancel);
        setCancelable(outCancel);
        Window window = getDialog().getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Only the gravity changes here; the NiceDialog library also gives a bottom dialog a
        // default slide animation.
        if (showBottom) params.gravity = Gravity.BOTTOM;
        params.width = metrics.widthPixels - 2 * Math.round(margin * metrics.density);
        params.height = height > 0 ? Math.round(height * metrics.density)
                : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
