/*
 * Two-state flag for whether an icon is visible or gone.
 */
package com.evnelio.framework.memorycleaner.dialogs.CustomDialog;

public enum Icon {
    Visible,
    Gone
}
