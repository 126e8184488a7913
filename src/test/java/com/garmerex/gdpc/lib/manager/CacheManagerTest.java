package com.garmerex.gdpc.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheManagerTest {

    private final CacheManager cache = CacheManager.getInstance();

    @Test
    public void relativeNamesLiveInTheAppCacheAndAbsolutePathsStayPut() {
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath(), CacheManager.getCachePath());

        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        cache.writeFile("alerts/alerts_list", list);
        assertTrue(new File(CacheManager.getCachePath() + "/alerts/alerts_list").exists());
        assertEquals(list, cache.readFileAsObject("alerts/alerts_list", ArrayList.class));
        assertTrue(cache.getFileAge("alerts/alerts_list") < 60000);

        String account = RuntimeEnvironment.getApplication().getFilesDir().getAbsoluteFile() + "/account";
        cache.writeFile(account, list);
        assertEquals(list, cache.readFileAsObject(account));

        assertTrue(cache.removeFile("alerts/alerts_list"));
        assertFalse(cache.fileExists("alerts/alerts_list"));
    }

    @Test
    public void missingWrongOrUnreadableFilesGiveNothing() throws Exception {
        assertNull(cache.readFileAsObject("missing"));
        assertNull(cache.readFileAsString("missing"));
        assertTrue(cache.getFileAge("missing") > 3600 * 1000);

        cache.writeFile("list", new ArrayList<String>());
        assertNull(cache.readFileAsObject("list", String.class));

        File text = new File(CacheManager.getCachePath(), "zones");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("[{\"name\":\"é\"}]".getBytes("UTF-8"));
        }
        assertNull(cache.readFileAsObject(text.getPath()));
        assertEquals("[{\"name\":\"é\"}]", cache.readFileAsString(text.getPath()));
    }
}
