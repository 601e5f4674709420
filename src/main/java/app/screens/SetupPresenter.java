/*
 * Builds the setup pager inside a SetupActivity host. bind looks up the activity's pager and
 * indicator views, fills a pager adapter with pages, and then adds one indicator image per page.
 * Page changes swap the dot images and recolor the indicator bar. The pager and the indicator list
 * are stored on the activity, so bind needs the fragment attached to a SetupActivity whose layout
 * holds these views.
 */
package app.screens;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.base.FragmentKeyboardHelper;
import app.drawables.ColorResources;
import app.drawables.DrawableIds;
import app.drawables.ViewIds;
import com.dranotia.mobile.print.mobileprintcore.activity.setup.SetupActivity;

import java.util.ArrayList;
import java.util.List;

public class SetupPresenter extends FragmentKeyboardHelper {
  private SetupActivity activity;
  private RelativeLayout indicatorLayout;
  private FragmentManager fragmentManager;
  private SetupPagerAdapter pagerAdapter;
  private SetupFragment fragment;

  private class PageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
      // Pages keep their default appearance while scrolling
    }
  }

  /**
   * Must run after setupPages, because the dot count comes from the adapter. get(0) is reached
   * with at least one dot, since setupPages always adds the What's New page.
   */
  private void addIndicators() {
    activity.indicatorViews = new ArrayList<>();
    LinearLayout indicator = (LinearLayout) activity.findViewById(ViewIds.indicator);
    int cnt = pagerAdapter.getCount();
    for (int i = 0; i < cnt; i++) {
      ImageView img = new ImageView(activity);
      img.setImageDrawable(activity.getResources().getDrawable(DrawableIds.circle_drawable_unselected));
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.CENTER;
      indicator.addView(img, layoutParams);
      activity.indicatorViews.add(img);
    }
    activity.indicatorViews.get(0).setImageDrawable(activity.getResources().getDrawable(DrawableIds.circle_drawable_selected));
  }
  /**
   * Example: page 0 gets a transparent bar, and any later page, such as position 2, gets the
   * primary color.
   */
  private void updateBackground(int i) {
    if (i == 0) {
      indicatorLayout.setBackgroundColor(activity.getResources().getColor(ColorResources.transparent));
    } else {
      indicatorLayout.setBackgroundColor(activity.getResources().getColor(ColorResources.colorPrimary));
    }
  }

  /**
   * Example: with three pages and pos 1, dot 1 is selected and dots 0 and 2 are unselected. The
   * list must hold one view per page.
   */
  private void updateIndicators(int pos) {
    int cnt = pagerAdapter.getCount();
    for (int i = 0; i < cnt; i++) {
      if (i == pos) {
        activity.indicatorViews.get(i).setImageDrawable(activity.getResources().getDrawable(DrawableIds.circle_drawable_selected));
      } else {
        activity.indicatorViews.get(i).setImageDrawable(activity.getResources().getDrawable(DrawableIds.circle_drawable_unselected));
      }
    }
  }

  /**
   * With isWhatsNew set there is a single page whose done button shows and whose setup counts as
   * done. Otherwise there are three pages: What's New without a done button, then device setup,
   * then plugin setup.
   */
  private void setupPages(ViewPager pager) {
    pagerAdapter = new SetupPagerAdapter(fragment.getChildFragmentManager());

    WhatsNewFragment whatsNewFragment = new WhatsNewFragment();
    whatsNewFragment.setShowHeader(true);
    whatsNewFragment.setShowDoneButton(fragment.isWhatsNew);
    pagerAdapter.addPage(whatsNewFragment, "Whats New");

    if(!fragment.isWhatsNew){
      whatsNewFragment.setSetupDone(false);
      SetupDeviceFragment setupDeviceFragment = new SetupDeviceFragment();
      pagerAdapter.addPage(setupDeviceFragment, "Setup Device");
      SetupPluginFragment setupPluginFragment = new SetupPluginFragment();
      pagerAdapter.addPage(setupPluginFragment, "Setup Plugin");
    } else{
      whatsNewFragment.setSetupDone(true);
    }
    // The adapter is attached only after every page has been added.
    pager.setAdapter(pagerAdapter);

  }

  public SetupPresenter(BaseFragment f) {
    super(f);
    fragment = (SetupFragment) f;
  }

  public void bind() {
    activity = (SetupActivity)fragment.getActivity();
    fragmentManager = fragment.getChildFragmentManager();
    activity.viewPager = (ViewPager) activity.findViewById(ViewIds.view_pager);
    indicatorLayout = (RelativeLayout) activity.findViewById(ViewIds.indicatorLayout);
    setupPages(activity.viewPager);
    activity.viewPager.setPageTransformer(false, new PageTransformer());
    activity.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) { }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

      @Override
      public void onPageSelected(int position) {
        updateIndicators(position);
        updateBackground(position);
      }
    });
    // The starting page's dot and background are set by addIndicators and the layout, not by
    // onPageSelected.
    addIndicators();
  }

  /**
   * Keeps pages and titles in two parallel lists, where index i in both describes the same page.
   * getItem hands back the stored instances rather than creating new fragments.
   */
  static class SetupPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SetupPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public void addPage(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }

    @Override
    public int getCount() { return fragments.size(); }

    @Override
    public CharSequence getPageTitle(int position) { return titles.get(position); }

    @Override
    public Fragment getItem(int position) { return fragments.get(position); }
  }
}
