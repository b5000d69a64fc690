/*
 * No-argument callback with a single click hook.
 */
package com.evnelio.framework.memorycleaner.dialogs.CustomDialog;

public interface CustomAlertDialogListener {
   void onClick();
}
