package com.welvelia.android.theme.viewpagerindicator;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.welvelia.android.nav.ActivityHost;
import com.welvelia.android.nav.Screen;
import com.welvelia.android.nav.ViewProvider;
import com.welvelia.android.nav.screen.base.BaseScreen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TabbedFragment is a {@link Screen} which shows its tab screens in a pager with a title indicator.<p/>
 * Each tab is added with {@link #addTab} and is notified of the lifecycle events of this screen.
 */
public abstract class TabbedFragment extends BaseScreen implements ViewPager.OnPageChangeListener
{
    private static final String emptyString = "";
    /**
     * Flag indicating if the compact layout is used
     */
    private boolean compactLayout = true;
    /**
     * Ids start at 1 and are unique per instance; they become the view tags that match pager views
     * to tabs.
     */
    private AtomicInteger idGenerator = new AtomicInteger(0);
    private int selectedPage = -1;
    /**
     * Collection of tabs to set before the view is built
     */
    protected ArrayList<TabItem> tabs = new ArrayList<TabItem>();

    /**
     * Cree l'ecran a onglets
     *
     * @param hostIn l'hote de l'ecran
     */
    public TabbedFragment(final ActivityHost hostIn)
    {
        super(hostIn);
    }

    @Override
    public ViewProvider buildView(final String mode, final Bundle config)
    {
        // Bundle.getInt returns 0 when the "tp" key is absent, so the first tab is then selected.
        if ((selectedPage == -1) && (config != null))
        {
            selectedPage = config.getInt("tp");
        }
        TabPagerView view;
        // An existing view is reused and only reselected; the adapter is built once per view.
        if (currentView != null)
        {
            view = (TabPagerView) currentView;
            view.selectPage(selectedPage);
        }
        else
        {
            view = new TabPagerView(activity, compactLayout);
            currentView = view;
            ((TabPagerView) currentView).addOnPageChangeListener(this);

            // The adapter copies the tab list, so tabs added after this point do not appear in the
            // pager.
            pageAdapter = new TabPagerAdapter(tabs);
            view.attachAdapter(pageAdapter, selectedPage);
        }
        return view;
    }

    protected TabPagerAdapter pageAdapter = null;

    /**
     * ajoute une page de tab
     *
     * @param screenIn la page a ajouter
     * @param tagIn    le tag de la page
     * @param labelId  le libelle de son onglet
     * @return this est le controlleur de tab
     */
    public final TabbedFragment addTab(final Screen screenIn, final String tagIn, final String labelId)
    {
        // Must be called before buildView creates the adapter.
        int id = idGenerator.incrementAndGet();
        tabs.add(new TabItem(screenIn, tagIn, labelId, id));
        return this;
    }

    /**
     * Notification de selection de la tab transmise aux fragments fils
     *
     * @param position position de l'onglet selectionne
     */
    @Override
    public void onPageSelected(final int position)
    {
        if (selectedPage != -1 && pageAdapter != null)
        {
            TabItem oldTab = pageAdapter.getItem(selectedPage);
            if (oldTab != null)
            {
                if (oldTab.fragmentFactory != null && PageLifecycle.class.isAssignableFrom(oldTab.fragmentFactory.getClass()))
                {
                    ((PageLifecycle) oldTab.fragmentFactory).onPageHidden();
                }
            }
        }
        selectedPage = position;
        if (pageAdapter != null)
        {
            TabItem tab = pageAdapter.getItem(selectedPage);
            if (tab != null)
            {
                if (tab.fragmentFactory != null && PageLifecycle.class.isAssignableFrom(tab.fragmentFactory.getClass()))
                {
                    ((PageLifecycle) tab.fragmentFactory).onPageShown();
                }
                // Swiping follows the selected tab's pinned flag, which the TabItem constructor
                // always sets to false.
                if (currentView != null)
                {
                    ((TabPagerView) currentView).setSwipeEnabled(tab.pinned);
                }
            }
        }
    }

    @Override
    public final void onPageScrolled(final int arg0, final float arg1, final int arg2)
    {
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (pageAdapter != null)
        {
            final int c = pageAdapter.getCount();

            // On notifie l'ensemble des composants fragments
            for (int i = 0; i < c; i++)
            {
                // Every adapter item is non-null here, so fragmentFactory must be set for every
                // tab.
                final TabItem item = pageAdapter.getItem(i);
                item.fragmentFactory.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig, final boolean fromIntent)
    {
        if (pageAdapter != null)
        {
            final int c = pageAdapter.getCount();

            // On notifie l'ensemble des composants fragments
            for (int i = 0; i < c; i++)
            {
                TabItem item = pageAdapter.getItem(i);
                item.fragmentFactory.onConfigurationChanged(newConfig, fromIntent);
            }
        }
    }

    @Override
    public void onHide(String mode)
    {
        // Children are notified only when a view exists.
        if (currentView != null)
        {
            if (pageAdapter != null)
            {
                final int c = pageAdapter.getCount();

                // On notifie l'ensemble des composants fragments
                for (int i = 0; i < c; i++)
                {
                    TabItem item = pageAdapter.getItem(i);
                    item.fragmentFactory.onHide(item.tag);
                }
            }

            ((TabPagerView) currentView).addOnPageChangeListener(null);
            // Detaching the listener and dropping the view makes the next buildView create a fresh
            // view and adapter.
            currentView = null;
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean res = false;
        if (pageAdapter != null)
        {
            // Only the selected tab gets the key. getItem returns null for -1 or an out-of-range
            // position, which yields false.
            final TabItem item = pageAdapter.getItem(selectedPage);
            if (item != null)
            {
                res = item.fragmentFactory.onKeyDown(keyCode, event);
            }
        }
        return res;
    }

    @Override
    public final void onPause()
    {
        if (pageAdapter != null)
        {
            final int c = pageAdapter.getCount();

            // On notifie l'ensemble des composants fragments
            for (int i = 0; i < c; i++)
            {
                TabItem item = pageAdapter.getItem(i);
                item.fragmentFactory.onPause();
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int arg0)
    {
    }

    @Override
    public final void onResume()
    {
        if (pageAdapter != null)
        {
            final int c = pageAdapter.getCount();

            // On notifie l'ensemble des composants fragments
            for (int i = 0; i < c; i++)
            {
                TabItem item = pageAdapter.getItem(i);
                item.fragmentFactory.onResume();
            }
        }
    }

    /**
     * Active une page particuliere de la tab
     *
     * @param position position de l'onglet a afficher
     */
    public final void selectTab(final int position)
    {
        if (currentView != null)
        {
            ((TabPagerView) currentView).selectPage(position);
        }
    }

    /**
     * On demande la non utilisation du layout compact
     */
    public final void disableCompactLayout()
    {
        this.compactLayout = false;
    }

    @Override
    public final void onDestroy()
    {
        if (pageAdapter != null)
        {
            final int c = pageAdapter.getCount();

            // On notifie l'ensemble des composants fragments
            for (int i = 0; i < c; i++)
            {
                TabItem item = pageAdapter.getItem(i);
                item.fragmentFactory.onDestroy();
            }
        }
    }

    /**
     * TabPagerAdapter is a specific adapter class.<p/>
     * <p/>
     * It adds the view created by the screen of each {@link TabItem} to the pager.
     */
    protected static final class TabPagerAdapter extends PagerAdapter implements TitleProvider
    {

        /**
         * Empty by default, so a null list gives a pager with no pages.
         */
        private TabItem[] items = new TabItem[0];

        public TabPagerAdapter(final ArrayList<TabItem> itemsIn)
        {
            if (itemsIn != null)
            {
                this.items = itemsIn.toArray(new TabItem[0]);
            }
        }

        @Override
        public final int getCount()
        {
            return items.length;
        }

        public final TabItem getItem(final int position)
        {
            TabItem res = null;
            if (position >= 0 && position < items.length)
            {
                res = items[position];
            }
            return res;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position)
        {
            // The returned TabItem is the pager's key object; isViewFromObject matches it back
            // through the view's Integer tag.
            final TabItem item = items[position];

            final View v = item.fragmentFactory.createView(item.tag, item.arguments);
            if (v != null)
            {
                // Views without this Integer tag would make the tag casts in a and
                // isViewFromObject fail.
                v.setTag(Integer.valueOf(item.id));

                // La vue est detachee de son ancien parent avant d'etre ajoutee

                ViewParent parent = v.getParent();
                // A view cached by the screen may still belong to an earlier container, and adding
                // a child that has a parent throws.
                if (parent instanceof ViewGroup)
                {
                    ((ViewGroup) parent).removeView(v);
                }
                container.addView(v);
            }
            // The item is returned even when createView yields null; no view is added in that
            // case.
            return item;
        }

        /**
         * Removes the first child whose tag equals the item id, then calls the tab screen's
         * onHide.
         */
        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            if (object instanceof TabItem)
            {
                final TabItem item = (TabItem) object;

                final int id = item.id;
                int index = -1;
                for (int i = 0, c = container.getChildCount(); i < c; i++)
                {
                    final View child = container.getChildAt(i);
                    if (((Integer) child.getTag()).intValue() == id)
                    {
                        index = i;
                        break;
                    }
                }
                if (index != -1)
                {
                    container.removeViewAt(index);
                }

                // Notification de destruction de vue

                item.fragmentFactory.onHide(item.tag);
            }
        }

        @Override
        public final boolean isViewFromObject(final View view, final Object object)
        {
            boolean res = false;
            if (object instanceof TabItem)
            {
                final TabItem item = (TabItem) object;
                final int id = ((Integer) view.getTag()).intValue();
                res = (id == item.id);
            }
            return res;
        }

        @Override
        public final String getPageTitle(final int position)
        {
            // position must be within 0..getCount()-1.
            return items[position].title;
        }

    }

    /**
     * A tab: its screen, tag, arguments, title and view id.
     */
    protected static final class TabItem
    {
        public final Screen fragmentFactory;
        public final String tag;
        public final Bundle arguments;
        public final String title;
        public final int id;
        public final boolean pinned;

        public TabItem(final Screen fragmentFactoryIn, final String tagIn, final String titleIn, int idIn)
        {
            this.fragmentFactory = fragmentFactoryIn;
            this.tag = tagIn;
            this.arguments = new Bundle();
            this.title = titleIn;
            this.id = idIn;
            // Always false here, so setSwipeEnabled always receives false.
            this.pinned = false;
        }

        public final String toString()
        {
            return emptyString;
        }
    }
}
