package com.welvelia.android.appliscope.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.welvelia.android.appliscope.SFRAppliScopeApplication;
import com.welvelia.android.stubs.CatalogServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    private CatalogServer server;

    @Before
    public void start() throws Exception {
        server = CatalogServer.startAsProxy();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void missingThumbnailIsFetchedStoredAndHandedToTheCallback() throws Exception {
        SFRAppliScopeApplication app = (SFRAppliScopeApplication) RuntimeEnvironment.getApplication();
        ThumbnailCache cache = ThumbnailCache.getInstance(app);
        String url = "http://apps.example/icons/104.png";
        AtomicReference<Object[]> loaded = new AtomicReference<>();

        assertNull(cache.loadThumbnail(url, "104", (bitmap, handle) -> loaded.set(new Object[]{bitmap, handle}), 1));
        for (int i = 0; i < 500 && loaded.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(loaded.get());
        Bitmap bitmap = (Bitmap) loaded.get()[0];
        assertNotNull(bitmap);
        assertEquals("104", loaded.get()[1]);
        assertTrue(cache.openStore().hasImage(url));
        assertSame(bitmap, cache.get(url));
    }
}
