/*
 * Builds a context whose resources follow a given locale: wrap copies the base configuration, sets
 * the locale and wraps a configuration context made from it.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a base context so that its resources use the chosen app language. Used from
 * attachBaseContext.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // The copy keeps density, orientation and the rest of the current configuration, so only
        // the locale changes.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
