package com.welvelia.android.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.welvelia.android.appliscope.model.AppDetails;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadUrlsTest {

    @Test
    public void downloadUrlNamesThePackageAndItsMajorMinorVersion() {
        assertEquals("http://apps.example/download/ANDROID/com.welvelia.android.appliscope/1.0/",
                DownloadUrls.createDownloadUrl(RuntimeEnvironment.getApplication()).toString());
    }

    @Test
    public void packageIdIsCutFromTheDownloadUrl() {
        final AppDetails app = new AppDetails();
        app.setUrl("http://store.example/details?id=com.x.y");
        assertEquals("com.x.y", app.getId());
        app.setUrl("http://apps.example/file.apk");
        assertEquals(null, app.getId());
    }
}
