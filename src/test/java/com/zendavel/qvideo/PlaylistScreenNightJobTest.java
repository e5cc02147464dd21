package com.zendavel.qvideo;

import org.robolectric.annotation.Config;

/** PlaylistScreenJobTest with the device in dark mode (its own class: the app keeps the player's state in statics). */
@Config(qualifiers = "+night")
public class PlaylistScreenNightJobTest extends PlaylistScreenJobTest {
}
