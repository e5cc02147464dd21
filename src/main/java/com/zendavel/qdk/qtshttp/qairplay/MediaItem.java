package com.zendavel.qdk.qtshttp.qairplay;

public class MediaItem {
}
