package com.zendavel.common.sqldatabase.util;

public class DatabaseUtil {
}
