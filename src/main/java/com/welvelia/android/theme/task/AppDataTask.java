package com.welvelia.android.theme.task;

import android.content.Context;
import android.net.Uri;

import com.welvelia.android.k.task.AbstractJob;
import com.welvelia.android.sea.init.data.model.Application;
import com.welvelia.android.theme.links.LinkItemsDisplay;
import com.welvelia.android.xref.data.model.link.LinkItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the operator's application list that the application list module keeps, and shows it as
 * links once the job is done. An entry that can't be read is left out.
 */
public final class AppDataTask extends AbstractJob<Void, Void> {

    private final LinkItemsDisplay display;
    private final Context context;
    private LinkItem[] items = new LinkItem[0];

    public AppDataTask(final String name, final LinkItemsDisplay display, final Context context) {
        super(name);
        this.display = display;
        this.context = context;
    }

    @Override
    public void execute(final Void... params) {
        final List<Application> applications = new ArrayList<Application>();
        for (final Object json : context.getSharedPreferences(
                "com.welvelia.android.applicationmanager.applicationdatatask", Context.MODE_PRIVATE).getAll().values()) {
            try {
                applications.add(Application.fromJson(context, String.valueOf(json)));
            } catch (final Exception e) {
                // unreadable entry: skipped
            }
        }
        Collections.sort(applications);
        final LinkItem[] found = new LinkItem[applications.size()];
        for (int i = 0; i < found.length; i++) {
            final Application app = applications.get(i);
            found[i] = new LinkItem(app.getId(), app.getTitle(), app.getDescription(), app.getIcon(),
                    app.getUrl() != null ? Uri.parse(app.getUrl()) : null, app.getAction());
        }
        items = found;
    }

    @Override
    public void onComplete() {
        display.showItems(items);
    }
}
