package com.lanmetro.common.library.util;

import android.content.Context;

import com.lanmetro.common.library.R;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Byte counts as the lists show them, and the size of a folder tree.
 */
public class QCL_FileSizeConvert {
    private static final long K = 1024;

    /** "512B", "1.5KB", "2.25GB": at most two decimals, units from B to TB. */
    public static String convertToStringRepresentation(Context context, long value) {
        int[] units = {R.string.qcl_str_size_tb, R.string.qcl_str_size_gb, R.string.qcl_str_size_mb, R.string.qcl_str_size_kb};
        long[] dividers = {K * K * K * K, K * K * K, K * K, K};
        for (int i = 0; i < dividers.length; i++) {
            if (value >= dividers[i])
                return new DecimalFormat("0.##").format((double) value / dividers[i]) + context.getString(units[i]);
        }
        return value + context.getString(R.string.qcl_str_size_b);
    }

    /** The bytes of file, or of every file under it when it is a folder. */
    public static long getFileListSize(File file) {
        if (file == null || !file.exists())
            return 0;
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                size += getFileListSize(child);
        }
        return size;
    }
}
