package com.zendavel.debugtools;

/** The same developer toasts under the name the older packages import. */
public class DebugToast extends com.lanmetro.debugtools.DebugToast {
}
