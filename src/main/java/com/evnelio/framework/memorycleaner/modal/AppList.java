/*
 * Holds one PackageInfo; the field stays null until setPackageInfo is called.
 */
package com.evnelio.framework.memorycleaner.modal;

import android.content.pm.PackageInfo;

/**
 * One installed package in the apps lists.
 */
public class AppList {
    private PackageInfo packageInfo;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
