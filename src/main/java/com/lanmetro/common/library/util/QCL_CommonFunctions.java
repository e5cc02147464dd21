package com.lanmetro.common.library.util;

import com.zendavel.common.parser.DocXMLParser;

/**
 * A NAS XML answer read with DocXMLParser (getTagValue, getDoc), plus the file-name rules of the
 * folder dialogs.
 */
public class QCL_CommonFunctions extends DocXMLParser {
    private static final String INVALID_FILE_NAME_CHARS = "/\\:*?\"<>|";

    public QCL_CommonFunctions(String xmlString) {
        super(xmlString);
    }

    /** The name as it will be stored: without leading and trailing blanks. */
    public static String getRefinedFileName(String fileName) {
        return fileName.trim();
    }

    /** False for an empty name, "." or "..", or one holding a character a NAS folder cannot have. */
    public static boolean validateFileName(String fileName) {
        String name = getRefinedFileName(fileName);
        if (name.isEmpty() || name.equals(".") || name.equals(".."))
            return false;
        for (char c : name.toCharArray()) {
            if (INVALID_FILE_NAME_CHARS.indexOf(c) >= 0 || c < 0x20)
                return false;
        }
        return true;
    }
}
