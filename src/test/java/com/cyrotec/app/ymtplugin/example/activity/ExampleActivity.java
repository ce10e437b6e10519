package com.cyrotec.app.ymtplugin.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyrotec.app.mass.pluginConnector.PluginActivity;

/**
 * Test data: the example plugin's activity. It greets the name it is started with, in the host
 * app's name that it reads through its PluginApp.
 */
public class ExampleActivity extends PluginActivity {

    public static Intent newIntent(String name) {
        return newIntent(ExampleActivity.class).putExtra("name", name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(ymtApp().getAppName() + ": hello " + getIntent().getStringExtra("name"));
        setContentView(text);
    }
}
