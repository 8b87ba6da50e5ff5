package com.welvelia.android.theme.view.assistance;

import com.welvelia.android.http.HttpClient;
import com.welvelia.android.nav.BaseApplication;
import com.welvelia.android.k.task.AbstractTask;
import com.welvelia.android.k.task.TaskScheduler;

import java.io.ByteArrayInputStream;

/**
 * 
 * Html content loader with async task<br>
 * Singleton class
 *
 */
public final class ContentLoader {
    /** Self reference */
    private static ContentLoader instance = null;
    /** Internal use : empty */
    protected static final String EMPTY = "";
    /** Current html cache */
    protected HelpContent cache = null;
    /** True when the cached html is the header-only result of a failed load */
    private boolean failed = false;
    /** Application settings */
    BaseApplication settings;
    /** Http service */
    HttpClient service;
    /** Background runner */
    TaskScheduler taskRunner;
    
    
    
    /**
     * Instance constructor
     * 
     * @param httpInterface http interface
     * @param mTaskRunner task runner
     * @param mSettings application settings
     */    
    private ContentLoader(final HttpClient httpInterface, 
                          final TaskScheduler mTaskRunner,
                          final BaseApplication mSettings) {
        this.settings = mSettings;
        this.service = httpInterface;
        this.taskRunner = mTaskRunner;
    }
    
    /**
     * Get instance of content loader
     * 
     * @param httpInterface http interface
     * @param mTaskRunner task runner
     * @param mSettings application settings
     * @return new or existing instance
     */
    public static ContentLoader getInstance(final HttpClient httpInterface,
                                            final TaskScheduler mTaskRunner,
                                            final BaseApplication mSettings) {
        if (instance == null) {
            instance = new ContentLoader(httpInterface, mTaskRunner, mSettings);
        }
        return instance;
    }    
    
    /**
     * Load distant html content<br>
     * the last result is cached in memory, null is returned while loading asynchronously
     * 
     * @param urlProvider url
     * @return html as a string, or null
     */
    public final String loadContent(final String urlProvider) {
        String html = null;
        if (this.cache != null && urlProvider != null && urlProvider.equals(this.cache.getKey())) {
            // use cached data
            html = this.cache.getHtml();
            if (this.failed && html != null) {
                // header-only result is shown once, the next load tries again
                this.cache = null;
                this.failed = false;
            }
        } else {
            // use async loader
            this.failed = false;
            this.cache = new HelpContent();
            this.cache.setKey(urlProvider);
            final LoadContentTask task = new LoadContentTask("AssistanceContentGuiTask", urlProvider);            
            this.taskRunner.execute(task, 99);
        }
        return html;
    }
    
  
    
    /**
     * 
     * Async task for html content loading
     *
     */
    public final class LoadContentTask extends AbstractTask {
        /** Loaded content */
        String content;
        /** Internal content key */
        final String key;
        
        /**
         * Task constructor
         * 
         * @param threadName task unique name
         * @param url urlProvider
         */
        public LoadContentTask(final String threadName,
                               final String url) {
            super(threadName);
            this.key = url;
        }
        
        @Override
        public final void onError(final Throwable caught) {
            if (ContentLoader.this.cache.getKey().equals(this.key)) {
                ContentLoader.this.cache.setHtml(ContentParser.getHeader(ContentLoader.this.settings));
                ContentLoader.this.failed = true;
                ContentLoader.this.settings.refresh();
            }
        }
        
        @Override
        public final boolean execute() throws Exception {
            final String xml = ContentLoader.this.service.getText(this.key, null);            
            final ContentParser parser = new ContentParser();            
            this.content = parser.buildHtml(ContentLoader.this.settings, new ByteArrayInputStream(xml.getBytes()));
            return true;
        }
        
        @Override
        public final void onSuccess() {
            if (ContentLoader.this.cache.getKey().equals(this.key)) {
                ContentLoader.this.cache.setHtml(this.content);
                ContentLoader.this.settings.refresh();
            }
        }        
    }
    
    

}
