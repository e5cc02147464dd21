package com.zendavel.apiframework.response;

public class DownloadImgExtractor<T> {
}
