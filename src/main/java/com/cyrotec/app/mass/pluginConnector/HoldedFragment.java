/*
 * Base fragment for plugin screens that inflates its layout with the plugin package's resources.
 * During onCreateView it replaces the host activity's PackageHolder with one built from
 * getPackageName and restores the original afterwards. The inflated root view is kept, so later
 * calls reattach it instead of building it again; initView and makeData therefore run once per
 * kept view.
 */
package com.cyrotec.app.mass.pluginConnector;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrotec.app.mass.pluginConnector.interfaces.IPluginFragmentContext;

public abstract class HoldedFragment extends PluginFragment {
    private View mRootView;
    private PackageHolder mPackageHolder;
    private static int holdeReload = 0;
    private IPluginFragmentContext mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        holdeReload = 0;
        // The hosting activity must implement IPluginFragmentContext, or this cast throws during
        // attach.
        mContext = (IPluginFragmentContext) activity;
    }

    /**
     * onCreateView 之前调用,需要额外的逻辑的话
     */
    protected void preOnCreateView() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PackageHolder orig = mContext.getPackageHolder();
        // Replaced before preOnCreateView, so subclass logic there also sees the plugin package.
        mContext.overridePackageHolder(getPackageHolder());
        preOnCreateView();
        try {
            if (mRootView == null) {
                holdeReload++;
                mRootView = inflater.inflate(getLayout(), container, false);
                initView(mRootView);
                makeData();
            } else {
                // A kept view may still belong to its previous parent; it is detached so the
                // fragment can add it to the new container without an already-has-parent error.
                if (mRootView.getParent() != null) {
                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                // Attach resets the count to 0 and each inflation adds 1, giving at most three
                // attempts per attach. After the third failure no view is kept and the exception is
                // rethrown, like other throwables.
                mRootView = null;
                if (holdeReload < 3) {
                    // The retry runs inside this call's try block, so this call's finally still
                    // restores the original holder last.
                    return onCreateView(inflater, container, savedInstanceState);
                }
                throw new RuntimeException(e);
            } else {
                throw new RuntimeException(e);
            }
        } finally {
            // Restored even when inflation throws, so the activity does not stay on the plugin's
            // holder.
            mContext.overridePackageHolder(orig);
        }

        return mRootView;
    }

    private PackageHolder getPackageHolder() {
        // Created on first use and cached; PackageHolder.newInstance throws if the plugin package
        // is not loaded.
        if (mPackageHolder == null)
            mPackageHolder = PackageHolder.newInstance(getPackageName());
        return mPackageHolder;
    }

    public abstract void initView(View view);

    public Resources getPluginResources() {
        // Returns the plugin package's Resources and creates the holder on first use.
        return getPackageHolder() == null ? getResources() : mPackageHolder.getResources();
    }

    public abstract void makeData();

    public abstract int getLayout();

    public abstract String getShowName();

    public abstract String getPackageName();
}
