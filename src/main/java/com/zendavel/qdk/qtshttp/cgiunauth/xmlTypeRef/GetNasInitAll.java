package com.zendavel.qdk.qtshttp.cgiunauth.xmlTypeRef;

public class GetNasInitAll {
}
