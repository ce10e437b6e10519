package com.cyrotec.app.ymtplugin.example;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.cyrotec.app.mass.pluginConnector.HoldedFragment;

/**
 * Test data: the example plugin's fragment (its "fragments" meta-data). Its layout is a framework
 * one, so the plugin needs no resource table of its own.
 */
public class ExampleFragment extends HoldedFragment {
    /**
     * The resources of the activity that made the last view.
     */
    public static Resources madeWith;

    @Override
    public void initView(View view) {
        madeWith = view.getContext().getResources();
        ((TextView) view.findViewById(android.R.id.text1)).setText(getShowName());
    }

    @Override
    public void makeData() {
    }

    @Override
    public int getLayout() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public String getShowName() {
        return "example fragment";
    }

    @Override
    public String getPackageName() {
        return "com.cyrotec.app.ymtplugin.example";
    }
}
