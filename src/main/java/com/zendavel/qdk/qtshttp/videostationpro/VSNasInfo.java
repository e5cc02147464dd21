/*
 * Result type with no fields, so a reflective fill leaves it unchanged.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSNasInfo {
}
