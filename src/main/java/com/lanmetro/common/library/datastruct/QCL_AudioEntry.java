package com.lanmetro.common.library.datastruct;

/**
 * One audio item of a QCL_AudioListInfo page.
 */
public class QCL_AudioEntry {
}
