/*
 * Three animation styles as enum constants: pop, side and slide.
 */
package com.evnelio.framework.memorycleaner.dialogs.CustomDialog;

public enum Animation {
        POP,
        SIDE,
        SLIDE
}
