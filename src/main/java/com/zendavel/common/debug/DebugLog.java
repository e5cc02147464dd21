package com.zendavel.common.debug;

/** The same log under the name the older packages import. */
public class DebugLog extends com.lanmetro.debugtools.DebugLog {
}
