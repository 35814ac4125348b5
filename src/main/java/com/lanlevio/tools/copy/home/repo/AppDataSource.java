/*
 * Two ways to list apps; each returns a promise that resolves with AppInfo entries or rejects with
 * a Throwable, and reports no progress.
 */
package com.lanlevio.tools.copy.home.repo;

import android.content.Context;

import com.lanlevio.tools.copy.home.models.AppInfo;

import org.jdeferred.Promise;

import java.io.File;
import java.util.List;

/**
 * Where the apps to copy come from.
 */
public interface AppDataSource {

    Promise<List<AppInfo>, Throwable, Void> getInstalledApps(Context context);

    Promise<List<AppInfo>, Throwable, Void> getStorageApps(Context context, File from);
}
