/*
 * Declares one no-argument callback, onClick, for reacting to action clicks.
 */
package com.evnelio.framework.memorycleaner.Utils.cutomToastView;

public interface OnActionClickListener {


    void onClick();
}
