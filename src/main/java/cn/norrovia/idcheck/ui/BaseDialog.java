/*
 * Shows a layout inside the Activity's android.R.id.content view instead of in a window of its
 * own. show inflates the layout named layoutName through ResUtils and adds it, and detachView
 * removes it again. The showing flag stops show from adding a second copy.
 */
package cn.norrovia.idcheck.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.idcheck.utils.ResUtils;

/**
 * A screen laid over the Activity's content view, built from a layout found by name.
 */
public class BaseDialog {

    private final Activity activity;
    private final String layoutName;
    private View rootView;
    protected boolean showing;

    public BaseDialog(Activity activity, String layoutName) {
        this.activity = activity;
        this.layoutName = layoutName;
    }

    public Activity getActivity() {
        return activity;
    }

    public View createView() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // attachToRoot is false, so the content view's layout params apply but adding the view is
        // left to show.
        return LayoutInflater.from(activity).inflate(ResUtils.getLayoutId(activity, layoutName), content, false);
    }

    public void show() {
        if (showing) {
            return;
        }
        rootView = createView();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(rootView);
        rootView.setVisibility(View.VISIBLE);
        showing = true;
    }

    public void detachView() {
        // With nothing attached, detachView only resets the view and the flag.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        rootView = null;
        showing = false;
    }

    /**
     * A showing screen is built again, so that the layout of the new orientation applies.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // A screen that is not showing is not rebuilt, so a hidden screen stays hidden after
        // rotation.
        if (showing) {
            detachView();
            show();
        }
    }
}
