/*
 * Registers with androidx.startup so WorkManager is initialized with a default-built Configuration
 * before its instance is returned. It declares no initializers that must run first.
 */
package com.fenvaro.lib.photos.download.startup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.Collections;
import java.util.List;

public class WorkManagerInitializer implements Initializer<WorkManager> {

    @NonNull
    @Override
    public WorkManager create(@NonNull Context context) {
        // initialize must come before getInstance, which hands back the instance configured here.
        WorkManager.initialize(context, new Configuration.Builder().build());
        return WorkManager.getInstance(context);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
