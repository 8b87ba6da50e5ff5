package com.welvelia.android.appliscope.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvelia.android.appliscope.model.AppInfo;
import com.welvelia.android.appliscope.model.ExtendedInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonParserTest {

    @Test
    public void emptyMissingAndNullFieldsGiveDefaults() throws Exception {
        JSONArray list = new JSONArray("[{\"appid\":\"1\",\"name\":\"A\",\"date\":\"\",\"note\":\"null\","
                + "\"categories\":[{\"categoryid\":\"9\",\"name\":\"Nine\"},{\"categoryid\":\"10\",\"name\":\"Ten\"},"
                + "{\"categoryid\":\"\",\"name\":\"None\"}]},"
                + "5,"
                + "{\"appid\":\"2\",\"name\":\"B\",\"date\":\"2013-05-02T09:00:00Z\",\"free\":true}]");

        // The limit is clamped to the array, and the entry that is not an object is skipped.
        AppInfo[] apps = JsonParser.parseAppDetailsList(list, 10);

        assertEquals(2, apps.length);
        assertEquals(0L, apps[0].getDate().longValue());
        assertEquals("", apps[0].getPrice());
        assertEquals("", apps[0].getTitle());
        assertFalse(apps[0].isFeatured());
        // Category pairs with an empty id are dropped, the others sorted by id as text.
        assertArrayEquals(new String[]{"10", "9"}, apps[0].getPermissions());
        assertArrayEquals(new String[]{"Ten", "Nine"}, apps[0].getScreenshots());
        assertEquals(1367485200000L, apps[1].getDate().longValue());
        assertTrue(apps[1].isFeatured());
    }

    @Test
    public void missingListFailsTheParse() throws Exception {
        try {
            JsonParser.parseCategories(null, false);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void selectionsKeepSourcePositionsAndReadBannerAndEditorial() throws Exception {
        String json = "[{\"categoryid\":\"10\",\"name\":\"Picks\",\"nbapps\":3,\"banniere\":\"http://b/10.png\","
                + "\"editorial\":\"<p>E</p>\"},7,{\"categoryid\":\"11\",\"name\":\"Free\",\"banniere\":\"http://b/11.png\"}]";

        ExtendedInfo[] selections = JsonParser.parseCategories(new JSONArray(json), true);
        ExtendedInfo[] categories = JsonParser.parseCategories(new JSONArray(json), false);

        assertEquals(2, selections.length);
        assertEquals(0, selections[0].getCount());
        assertEquals(2, selections[1].getCount());
        assertEquals(3, selections[0].getRank());
        assertEquals(0, selections[1].getRank());
        assertTrue(selections[0].isPinned());
        assertEquals("http://b/10.png", selections[0].getLabel());
        assertEquals("<p>E</p>", selections[0].getItemSource());
        assertFalse(categories[0].isPinned());
        assertEquals("", categories[0].getLabel());
        assertEquals("", categories[0].getItemSource());
    }
}
