package com.lanmetro.common.library.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

/**
 * One shared Jackson mapper for the NAS's XML answers. Unknown elements are skipped, so a newer
 * firmware that adds fields still parses.
 */
public class QCL_JacksonUtil {
    private static XmlMapper sXmlMapper = null;

    public static synchronized XmlMapper getXmlMapper() {
        if (sXmlMapper == null) {
            sXmlMapper = new XmlMapper();
            sXmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return sXmlMapper;
    }
}
