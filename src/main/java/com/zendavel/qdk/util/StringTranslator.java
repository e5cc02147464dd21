package com.zendavel.qdk.util;

public class StringTranslator {
}
