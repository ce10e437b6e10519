/*
 * Installs a plugin's dex file into the host app's class loading so that plugin classes resolve
 * through the app's own loader. install first swaps the application's LoadedApk class loader for a
 * PluginClassLoader over the host APK, doing this only once. It then appends the plugin dex by
 * reflection: on API 14 and above it extends the pathList's dexElements array, and below that it
 * grows the old loader's private arrays. The resulting loader is stored in
 * PluginManager2.classLoader and returned to the caller.
 */
package com.cyrotec.app.dynamicload.core.runtime;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.cyrotec.app.dynamicload.PluginPaths;
import com.cyrotec.app.dynamicload.core.PluginManager2;
import com.cyrotec.app.dynamicload.reflect.ReflectUtils;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public final class PluginClassLoader extends DexClassLoader {

    private static final String PATH_LIST_FIELD = "pathList";
    private static final String DEX_ELEMENTS_FIELD = "dexElements";
    private static final String MAKE_DEX_ELEMENTS_METHOD = "makeDexElements";


    /**
     * Each call adds one plugin dex. wrapLoader leaves an existing PluginClassLoader as it is, so
     * repeated installs keep appending to the same loader.
     */
    public static ClassLoader install(Context context, String dexPath, String dexOptimizedDir, ClassLoader hostLoader) {

        long t = SystemClock.currentThreadTimeMillis();
        hostLoader = wrapLoader(context, hostLoader);
        if (Build.VERSION.SDK_INT >= 14) {
            hostLoader = appendDexElements(dexPath, dexOptimizedDir, hostLoader);
        } else {
            hostLoader = installLegacy(context, dexPath, dexOptimizedDir, hostLoader);
        }

        // The loader that now holds the plugin dex is kept in a shared static field.
        PluginManager2.classLoader = hostLoader;

        new StringBuilder("classloader install use time: ")
                .append(SystemClock.currentThreadTimeMillis() - t);
        return hostLoader;
    }

    private static ClassLoader installLegacy(Context context, String dexPath, String dexOptimizedDir, ClassLoader orig) {
        // On API levels below 14 the loader keeps its entries in these private arrays, so each
        // array is copied into a new one that is one slot longer.
        File[] mFiles = (File[]) ReflectUtils.getField(orig, "mFiles");
        ZipFile[] mZips = (ZipFile[]) ReflectUtils.getField(orig, "mZips");
        DexFile[] mDexs = (DexFile[]) ReflectUtils.getField(orig, "mDexs");
        String[] mLibPaths = (String[]) ReflectUtils.getField(orig, "mLibPaths");
        // 创建有新的空位置的数组对象
        String[] mLibPaths2 = new String[mLibPaths.length + 1];
        File[] mFiles2 = new File[mFiles.length + 1];
        ZipFile[] mZips2 = new ZipFile[mZips.length + 1];
        DexFile[] mDexs2 = new DexFile[mDexs.length + 1];
        System.arraycopy(mLibPaths, 0, mLibPaths2, 0, mLibPaths.length);
        System.arraycopy(mFiles, 0, mFiles2, 0, mFiles.length);
        System.arraycopy(mZips, 0, mZips2, 0, mZips.length);
        System.arraycopy(mDexs, 0, mDexs2, 0, mDexs.length);
        // 在新增的末尾位置放入插件的 so 目录
        mLibPaths2[mLibPaths.length] = PluginPaths.getSoDir(context);
        try {
            // If opening or loading the dex fails, a RuntimeException is thrown before any
            // setField call, so the loader's fields stay unchanged.
            mZips2[mZips.length] = new ZipFile(dexPath);
            mFiles2[mFiles.length] = new File(dexPath);
            mDexs2[mDexs.length] = DexFile.loadDex(dexPath, dexOptimizedDir, 0);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        ReflectUtils.setField(orig, "mFiles", mFiles2);
        ReflectUtils.setField(orig, "mZips", mZips2);
        ReflectUtils.setField(orig, "mDexs", mDexs2);
        ReflectUtils.setField(orig, "mLibPaths", mLibPaths2);
        return orig;
    }

    private static ClassLoader appendDexElements(String dexPath, String dexOptimizedDir, ClassLoader orig) {
        // The field is read through BaseDexClassLoader.class because pathList is declared there,
        // not on the subclass.
        Object pathList = ReflectUtils.getField(BaseDexClassLoader.class, orig, PATH_LIST_FIELD);
        Object[] mDexs = (Object[]) ReflectUtils.getField(pathList, DEX_ELEMENTS_FIELD);
        List<File> files = new ArrayList<>();
        files.add(new File(dexPath));
        Object[] dexs;
        // The private element factory differs by API level: 23 and above use makePathElements with
        // a suppressed-exceptions list, 19 to 22 use makeDexElements with that list, and 14 to 18
        // use makeDexElements without it.
        if (Build.VERSION.SDK_INT >= 23) {
            dexs = (Object[]) ReflectUtils.invokeMethod(pathList, "makePathElements", files, new File(dexOptimizedDir), new ArrayList<IOException>());
        } else if (Build.VERSION.SDK_INT >= 19) {
            dexs = (Object[]) ReflectUtils.invokeMethod(pathList, MAKE_DEX_ELEMENTS_METHOD, files, new File(dexOptimizedDir), new ArrayList<IOException>());
        } else {
            dexs = (Object[]) ReflectUtils.invokeMethod(pathList, MAKE_DEX_ELEMENTS_METHOD, files, new File(dexOptimizedDir));
        }
        // The plugin elements go after the host's. For example, one host element plus one plugin
        // element gives an array of length 2 with the plugin at index 1, so host entries are
        // searched first.
        ReflectUtils.setField(pathList, DEX_ELEMENTS_FIELD, concatArrays(mDexs, dexs));
        return orig;
    }

    private static <T> T[] concatArrays(T[] array1, T[] array2) {
        // The new array takes array1's runtime component type so it can be stored back into the
        // typed dexElements field. A plain Object[] would be rejected by the reflective set.
        @SuppressWarnings("unchecked") T[] ts = (T[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, ts, 0, array1.length);
        System.arraycopy(array2, 0, ts, array1.length, array2.length);
        return ts;

    }

    private static ClassLoader wrapLoader(Context context, ClassLoader orig) {
        if (!(orig instanceof PluginClassLoader)) {
            // The loader kept in this LoadedApk object is the one the application uses to load its
            // classes.
            Object mLoadedApk = ReflectUtils.getField(Application.class, context.getApplicationContext(), "mLoadedApk");
            // 添加宿主的 classLoader，以保证插件在调用宿主代码时不报错
            orig = new PluginClassLoader(context.getApplicationInfo().sourceDir, PluginPaths.getDexDir(context), PluginPaths.getSoDir(context), orig);
            // From this point on, class loads through the application go through the wrapper,
            // which still delegates to the original loader as its parent.
            ReflectUtils.setField(mLoadedApk, "mClassLoader", orig);
        }
        return orig;
    }

    private PluginClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, libraryPath, parent);
    }

    /**
     * Any Throwable from the lookup, including ClassNotFoundException, is rethrown unchanged even
     * though this override declares no checked exceptions.
     */
    @Override
    protected final Class<?> findClass(String name) {
        try {
            return super.findClass(name);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable ex) throws T {
        throw (T) ex;
    }
}
