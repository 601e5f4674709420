/*
 * Drives the about screen of an AboutActivity. It places an AboutFragment in the activity's
 * content container, sets the header to show a back arrow with the about title, and turns a click
 * on the header's start container into a back press. initFragment must run before showFragment,
 * because showFragment puts the fragment that initFragment stored on the activity into the
 * container.
 */
package app.about.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.dranotia.mobile.print.mobileprintcore.activity.about.AboutActivity;

import app.drawables.DrawableIds;
import app.drawables.StringIds;
import app.drawables.ViewIds;
import app.screens.AboutFragment;
import app.base.BaseActivityController;

public class AboutPresenter extends BaseActivityController {

    private final AboutActivity activity;

    public AboutPresenter(Context context) {
        super(context);
        // The passed context must be an AboutActivity, otherwise this cast throws
        // ClassCastException.
        activity = (AboutActivity) super.context;
    }

    @Override
    public void onClickCustomComp(View targetView) {
        int viewId = targetView.getId();

        // Clicks count only while the container holds an AboutFragment, so other fragments shown
        // there ignore them.
        boolean isHomeFrameVisible = activity.getSupportFragmentManager().findFragmentById(ViewIds.frag_content_container) instanceof AboutFragment;
        if (isHomeFrameVisible) {
            if (viewId == ViewIds.rlStartContainer) {
                activity.onBackPressed();
            }
        }
    }

    public void initFragment() {
        activity.header.setOnClickListenerCustomComp(activity);
        activity.aboutFragment = new AboutFragment();
    }

    public void showFragment() {
        if (activity.findViewById(ViewIds.frag_content_container) != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.frag_content_container, activity.aboutFragment);
            transaction.commit();
        }

        configureHeader();
    }

    private void configureHeader() {
        activity.header.setStartComponentHidden(false);
        activity.header.setEndComponentHidden(false);
        activity.header.setTextStart(activity.getResources().getString(StringIds.header_about));
        activity.header.setDrawableIconStart(DrawableIds.ic_keyboard_arrow_left_white_36dp);
    }
}
