/*
 * Builds the navigation drawer: one row for each page of a tabbed collection read from the
 * "stormui.uri" argument, except the toolkit page. It also wires fixed entries that open settings,
 * language switching, alert settings, the store listing and the toolkit. Tab rows report clicks
 * through OnTabSelectedListener and keep one row highlighted, but the highlight moves only while a
 * listener is set. When the activity is created, the row at MainActivity's selected tab is
 * highlighted.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.util.Views;
import com.garmerex.gdpc.main.hzd.MainActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.SettingsActivity;
import com.garmerex.gdpc.main.hzd.ToolkitActivity;
import com.garmerex.gdpc.main.hzd.location.MonitoredLocationActivity;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;

@Views.Injectable
public class NavigationDrawerFragment extends Fragment {

    /**
     * Tab rows are appended here by populateNavigation, in the same order as their tabIndex
     * values.
     */
    @Views.InjectView(R.id.menu_container)
    private LinearLayout layout;

    @Views.InjectView(R.id.nav_alert_settings)
    private View alertSettings;

    @Views.InjectView(R.id.nav_settings)
    private View settings;

    @Views.InjectView(R.id.nav_language)
    private View switchingLanguage;

    @Views.InjectView(R.id.nav_review)
    private View review;

    @Views.InjectView(R.id.nav_toolkit)
    private View toolkit;

    /**
     * Receives tab clicks; while it is null, clicking a row neither notifies anyone nor moves the
     * highlight.
     */
    private OnTabSelectedListener onTabSelectedListener;

    private TabbedPageCollection page;

    /**
     * Implemented by the host to switch pages. tabIndex counts only the rows shown, so a skipped
     * toolkit page uses no number.
     */
    public static interface OnTabSelectedListener {
        public void onTabSelected(int tabIndex, PageDescriptor page);
    }

    /**
     * Sets the listener
     */
    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drawer_navigation_view, container, false);

        Views.inject(this, v);
        LocalisationHelper.localise((ViewGroup) v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rows must exist before the selected one can be highlighted.
        populateNavigation();
        // Highlights the child at MainActivity's selected tab, relying on populateNavigation
        // having added the rows in tab order.
        select(layout.getChildAt(((MainActivity)getActivity()).getSelectedTab()));
    }

    private void populateNavigation() {
        // Build the tabbed page from the uri argument
        String uri = getArguments().getString("stormui.uri");

        // With no URI, no tab rows are added and the container keeps only what its layout holds.
        if(!TextUtils.isEmpty(uri)) {
            final TabbedPageCollection page =
                    UiSettings.getInstance().getViewBuilder().buildTabbedPage(Uri.parse(uri));

            if(page != null) {
                int i = 0;
                // Equal to the full page count, including any toolkit page; the click loop below
                // leaves the child at this position unchanged.
                final int dividerIndex = page.getPages().size();
                for(final TabbedPageDescriptor tabbedPageDescriptor : page.getPages()) {

                    // The toolkit page gets no row here; the drawer has a separate toolkit entry.
                    if(!tabbedPageDescriptor.getSrc().equals("app://native/pages/toolkit")) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_item, layout, false);

                        ((TextView)view.findViewById(R.id.title)).setText(UiSettings.getInstance().getTextProcessor()
                                .process(tabbedPageDescriptor.getTabBarItem().getTitle()));

                        UiSettings.getInstance().getImageLoader().displayImage(
                                ImageHelper.getImageSrc(tabbedPageDescriptor.getTabBarItem().getImage()),
                                ((ImageView) view.findViewById(R.id.icon)));

                        // New rows start with the unselected look.
                        deselect(view);

                        // A fixed copy of i for the click listener. i grows only for added rows,
                        // so for pages A, toolkit, B the rows get indexes 0 and 1.
                        final int tabIndex = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onTabSelectedListener != null) {
                                    onTabSelectedListener.onTabSelected(tabIndex, tabbedPageDescriptor);
                                    // Resets every child except the one at dividerIndex, then
                                    // highlights the clicked row.
                                    for(int j = 0; j < layout.getChildCount(); j++) {
                                        if(j != dividerIndex) {
                                            deselect(layout.getChildAt(j));
                                        }
                                    }
                                    select(v);
                                }
                            }
                        });

                        layout.addView(view);

                        i++;
                    }
                }
            }
        }
    }

    /**
     * Unselected look: grey title and grey icon tint.
     */
    private void deselect(View v) {
        v.setBackgroundColor(0xEAEAEA);
        ((TextView)v.findViewById(R.id.title)).setTextColor(0xFF666666);
        ((ImageView)v.findViewById(R.id.icon)).setColorFilter(0xFF666666);
    }

    /**
     * Selected look: black title and black icon tint on an opaque light grey background.
     */
    private void select(View v) {
        v.setBackgroundColor(0xFFEAEAEA);
        ((TextView)v.findViewById(R.id.title)).setTextColor(0xFF000000);
        ((ImageView)v.findViewById(R.id.icon)).setColorFilter(0xFF000000);
    }

    @SuppressWarnings("unused")
    @Views.OnClick
    public void onNavSettingsClick(View v) {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @Views.OnClick
    public void onNavLanguageClick(View v) {
        // Opens the same settings screen, with the "switching_language" flag set.
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.putExtra("switching_language", true);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @Views.OnClick
    public  void onNavAlertSettingsClick(View v){
        Intent intent = new Intent(getActivity(), MonitoredLocationActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @Views.OnClick
    public void onNavReviewClick(View v){
        // The running app's package name is used as the id for its store listing.
        final String appPackageName = getActivity().getPackageName();

        //Intent for opening the market for the current package
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme is handed to whichever app handles it. If none does, nothing opens.
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store on the device handles the link
        }
    }

    @SuppressWarnings("unused")
    @Views.OnClick
    public void onNavToolkitClick(View v) {
        Intent intent = new Intent(getActivity(), ToolkitActivity.class);
        startActivity(intent);
    }
}
