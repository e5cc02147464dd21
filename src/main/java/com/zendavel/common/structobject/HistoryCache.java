package com.zendavel.common.structobject;

public class HistoryCache {
}
