package com.zendavel.common.parser;

public class JsonParser {
}
