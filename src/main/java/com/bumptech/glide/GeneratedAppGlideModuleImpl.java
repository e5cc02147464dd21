/*
 * A Glide module that wires the app's Glide setup. The constructor builds one app module, and
 * applyOptions and isManifestParsingEnabled pass straight to it. registerComponents runs two
 * library modules and then the app module on the same Registry, and no module class is excluded.
 * The request-manager factory makes each RequestManager a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zendavel.qvideo.util.GlideRequests;
import com.zendavel.qvideo.util.QvideoGlideModule;
import com.lanmetro.base.wrapper.glide.QBW_GlideModule;
import com.lanmetro.glide.QBU_GlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app (the build runs javac with -proc:none):
 * Glide finds this class by name, runs the library modules and the app module through it, and
 * makes GlideApp's request managers GlideRequests.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Built once per instance, so options, manifest parsing and registration all go to the same
     * app module.
     */
    private final QvideoGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new QvideoGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The order counts: the app module runs last, so a component it replaces in the registry
        // overrides what either library module registered for the same types.
        new QBW_GlideModule().registerComponents(context, glide, registry);
        new QBU_GlideModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set leaves every discovered module in place.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Each lifecycle's manager is a GlideRequests, so requests through it get that
                // class's typed methods.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
