/*
 * Background job that PluginLoader.loadDexAsync submits to its single-thread executor. For one
 * archive path it builds a DexClassLoader, extracts native libraries into the so directory, and
 * registers the path with PluginRegistry. Only then does it add the path to loadedSources, which
 * loadPackage checks before scheduling.
 */
package com.cyrotec.app.dynamicload.core;

import android.content.Context;

import com.cyrotec.app.dynamicload.PluginPaths;
import com.cyrotec.app.dynamicload.core.runtime.PluginRegistry;
import com.cyrotec.app.dynamicload.reflect.PluginFiles;

import dalvik.system.DexClassLoader;

import java.io.File;

final class DexLoadTask implements Runnable {
    final String sourcePath;

    DexLoadTask(String dir) {
        sourcePath = dir;
    }

    @Override
    public final void run() {
        final Context mHostContext = PluginManager2.hostContext;

        new DexClassLoader(sourcePath, PluginPaths.getDexDir(mHostContext), PluginPaths.getSoDir(mHostContext), mHostContext.getClassLoader());
        PluginFiles.extractLibsFromZip(sourcePath, new File(PluginPaths.getSoDir(mHostContext)));
        PluginRegistry.register(sourcePath, mHostContext);

        // Recorded last, so until every step above finishes, a repeat loadPackage of the same path
        // schedules another task.
        PluginLoader.loadedSources.add(sourcePath);
    }
}
