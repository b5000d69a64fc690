package com.evnelio.framework.memorycleaner.modal.trash;

/**
 * One entry found by a trash scan, as IScanCallback reports them. The callback names no member of
 * it, so it holds none yet.
 */
public class TrashInfo {
}
