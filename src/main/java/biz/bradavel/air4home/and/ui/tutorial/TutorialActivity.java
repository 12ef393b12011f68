/*
 * Shows a six-page swipeable tutorial with a row of dot indicators that follows the current page.
 * onCreate opens the terms screen if the terms were not accepted, reads two flags from the intent
 * and passes them to the first and last pages. It then fills the pager adapter and only after that
 * builds one dot per page. A page change enables the matching dot and hides the row on the last
 * page. If the device service is not ready it asks for Bluetooth, and a canceled result for
 * request 233 shows an error dialog that closes the tutorial.
 */
package biz.bradavel.air4home.and.ui.tutorial;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.ui.BaseActivity;
import biz.bradavel.air4home.and.ui.TermsActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.tutorial.TutorialPageFiveFragment;
import app.ui.tutorial.TutorialPageFourFragment;
import app.ui.tutorial.TutorialPageOneFragment;
import app.ui.tutorial.TutorialPageSixFragment;
import app.ui.tutorial.TutorialPageThreeFragment;
import app.ui.tutorial.TutorialPageTwoFragment;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class TutorialActivity extends BaseActivity {
    protected TutorialPagerAdapter pagerAdapter;
    protected boolean startSettingsAfter;
    protected boolean closeAfter;

    /**
     * Builds one dot per adapter page, so it must run after all pages are added; the six pages
     * from onCreate give six dots. Margins are 3 dp on each side, converted to pixels and rounded
     * by adding 0.5 before truncation, so a density of 2.0 gives 6.5 and then 6 pixels. All dots
     * share one LayoutParams object, and only the first dot starts enabled.
     */
    private LinearLayout createPageIndicators() {
        int padding = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = (LinearLayout) findViewById(R.id.pager_counter_layout);
        // Clearing the old children keeps repeated calls from stacking extra dots.
        layout.removeAllViews();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView img = new ImageView(this);
            layoutParams.setMargins(padding, 0, padding, 0);
            img.setLayoutParams(layoutParams);
            img.setImageResource(R.drawable.dot_bar);
            img.setEnabled(i == 0);
            layout.addView(img);
        }
        return layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog closes the tutorial once it is dismissed.
        if (requestCode == 233 && resultCode == RESULT_CANCELED) {
            DialogHelper.showInfoDialog(TutorialActivity.this, getString(R.string.bluetooth_not_active_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    return;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later, the window draws the status bar itself in the primary color instead
        // of leaving it translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        setContentView(R.layout.activity_tutorial);

        if (!TermsStore.getInstance(this).hasAcceptedTerms()) {
            // The terms screen opens on top, and the setup below continues without waiting for it.
            startActivity(new Intent(this, TermsActivity.class));
        }

        // Both flags default to false and reach only the first and the last page.
        startSettingsAfter = getIntent().getBooleanExtra("extra_start_sett_after", false);
        closeAfter = getIntent().getBooleanExtra("extra_close_after", false);

        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_tutorial_pager);
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addPage(TutorialPageOneFragment.newInstance(startSettingsAfter, closeAfter));
        pagerAdapter.addPage(TutorialPageTwoFragment.newInstance());
        pagerAdapter.addPage(TutorialPageThreeFragment.newInstance());
        pagerAdapter.addPage(TutorialPageFourFragment.newInstance());
        pagerAdapter.addPage(TutorialPageFiveFragment.newInstance());
        pagerAdapter.addPage(TutorialPageSixFragment.newInstance(startSettingsAfter, closeAfter));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }

            // Only onPageSelected drives the indicator; the other two do nothing.
            @Override
            public void onPageSelected(int position) {
                updatePageIndicator(position);
            }
        });
        createPageIndicators();

        // Bluetooth is requested only when the device service is not ready.
        if (!DeviceManager.getInstance().isServiceReady()) {
            DeviceManager.getInstance().requestBluetoothEnable(this);
        }
    }

    /**
     * With six pages, position 5 is the last one: the row becomes INVISIBLE, which keeps its space
     * in the layout. Any other position makes the row visible and enables only the dot at that
     * index.
     */
    private void updatePageIndicator(final int position) {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = (LinearLayout) findViewById(R.id.pager_counter_layout);
                if (position == pagerAdapter.getCount() - 1) {
                    layout.setVisibility(View.INVISIBLE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        layout.getChildAt(i).setEnabled(i == position);
                    }
                }
            }
        });
    }

    /**
     * Holds prebuilt fragments in insertion order, and getItem returns the same instance for a
     * position instead of creating a new one; the order of the addPage calls is the page order.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> pages = new ArrayList<>();

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.pages.get(position);
        }

        public void addPage(Fragment page) {
            this.pages.add(page);
        }
    }
}
