/*
 * Package-private callback through which Media.loadMedia delivers the scanned list on the main
 * thread.
 */
package com.evnelio.framework.memorycleaner.modal;

import android.support.annotation.NonNull;

import java.util.List;

interface MediaLoader<T extends Media> {

    void onDataLoad(@NonNull List<T> list);
}
