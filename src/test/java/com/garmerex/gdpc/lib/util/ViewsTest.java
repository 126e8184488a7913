package com.garmerex.gdpc.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garmerex.gdpc.main.hzd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {

    @Views.Injectable
    static class Screen {
        @Views.InjectView private SurfaceView surfaceView;
        @Views.InjectViews({R.id.alarm, R.id.flashlight}) List<CompoundButton> toggles;
        @Views.InjectView(R.id.flashlight) ListView notAList;
        View clicked;

        @Views.OnClick private void onImsafeContainerClick(ViewGroup container) {
            clicked = container;
        }

        @Views.OnClick void onLearnClick(View learn) {
            clicked = learn;
        }
    }

    private View inflate(int layout) {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
    }

    @Test
    public void idsComeFromNamesAndClicksReachPrivateHandlersAsTheirViewType() {
        View toolkit = inflate(R.layout.toolkit_view);
        Screen screen = new Screen();
        Views.inject(screen, toolkit);

        assertSame(toolkit.findViewById(R.id.surface_view), screen.surfaceView);
        assertSame(toolkit.findViewById(R.id.alarm), screen.toggles.get(0));
        assertSame(toolkit.findViewById(R.id.flashlight), screen.toggles.get(1));
        assertNull(screen.notAList);

        toolkit.findViewById(R.id.imsafe_container).performClick();
        assertSame(toolkit.findViewById(R.id.imsafe_container), screen.clicked);
    }

    @Test
    public void aSecondRootKeepsWhatTheFirstFoundAndAddsItsOwn() {
        View toolkit = inflate(R.layout.toolkit_view);
        View header = inflate(R.layout.alert_list_header);
        Screen screen = new Screen();
        Views.inject(screen, toolkit);
        Views.inject(screen, header);

        assertSame(toolkit.findViewById(R.id.surface_view), screen.surfaceView);
        assertEquals(2, screen.toggles.size());
        header.findViewById(R.id.learn).performClick();
        assertSame(header.findViewById(R.id.learn), screen.clicked);
    }
}
