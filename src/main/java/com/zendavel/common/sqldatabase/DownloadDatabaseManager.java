package com.zendavel.common.sqldatabase;

public class DownloadDatabaseManager {
}
