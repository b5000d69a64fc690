/*
 * Enumerates the seven kinds of editing tool as constants.
 */
package com.evnelio.framework.memorycleaner.activity.photoeditor.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER,
    TRANSFORM
}
