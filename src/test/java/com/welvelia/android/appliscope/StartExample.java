package com.welvelia.android.appliscope;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welvelia.android.stubs.CatalogServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start, as the README gives it: the catalogue stand-in of stubs/ on this
 * machine and the app's HTTP pointed at it, then the manifest's application and launcher activity
 * created, started and resumed. The host's push service is played here too: the app's registration
 * request is answered with a registration id, as on a device that has the service. It prints the
 * texts of the first screen and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        final CatalogServer server = CatalogServer.startAsProxy();

        final SFRAppliScope activity = Robolectric.buildActivity(SFRAppliScope.class).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AlertsAndWidgetTest.answerRegistration(activity.getApplication(), "start-example");
        }

        final View screen = activity.getWindow().getDecorView();
        for (String text : SFRAppliScopeTest.shownTexts(screen, new ArrayList<String>())) {
            System.out.println(text);
        }
        final Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
