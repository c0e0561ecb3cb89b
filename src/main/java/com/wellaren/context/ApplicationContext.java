/*
 * Application subclass that starts the image library and then creates the app's shared managers
 * once per process. Activities and fragments reach those managers by casting
 * getApplicationContext() to this class and reading its public fields. Android calls onCreate
 * before it creates any activity, so screens can read the fields without waiting.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

import app.core.ChromeController;
import app.core.Credentials;
import app.core.ForumManager;
import app.core.ForumState;
import app.core.ModuleRegistry;
import app.core.Settings;
import app.core.ThemeManager;
import app.core.Tracker;

public class ApplicationContext extends Application {
    public ThemeManager themeManager;
    public ForumManager forumManager;
    public ForumState forumState;
    public ModuleRegistry moduleRegistry;
    public Settings settings;
    public Tracker tracker;
    public ChromeController chromeController;
    public Credentials credentials;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco decodes in Java, so it also runs where its native code can't load.
        NativeLoader.initIfUninitialized(new SystemDelegate());
        // Has to run before any layout inflates a Fresco drawee view, which is why it comes before
        // the managers.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).experiment().setNativeCodeDisabled(true).build(), null, false);
        // ThemeManager, ForumManager, Settings and Credentials are built with this Application as
        // their context; the other four take no arguments.
        themeManager = new ThemeManager(this);
        forumManager = new ForumManager(this);
        forumState = new ForumState();
        moduleRegistry = new ModuleRegistry();
        settings = new Settings(this);
        tracker = new Tracker();
        chromeController = new ChromeController();
        credentials = new Credentials(this);
    }
}
