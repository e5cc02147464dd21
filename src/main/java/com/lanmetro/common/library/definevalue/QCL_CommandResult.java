/*
 * Defines the integer result codes for command execution as public static constants, one per
 * outcome such as success, cancel, timeout, parsing failure, certificate error or redirect. A
 * returned result can then be compared or switched on by value.
 */
package com.lanmetro.common.library.definevalue;

public class QCL_CommandResult {
    /**
     * Most codes are written in hex from 0x50 upward but are declared out of numeric order; for
     * example, 0x57 comes before 0x56, so new codes must be checked against the whole list rather
     * than the last line.
     */
    public static final int EVENT_RESULT_NONE = 0x50;
    public static final int EVENT_RESULT_OK = 0x51;
    public static final int EVENT_PRECONDITION_INVALID = 0x52;
    public static final int EVENT_RESULT_ERROR = 0x53;
    public static final int EVENT_CONNECTION_TIMEOUT = 0x54;
    public static final int EVENT_NETWORK_DISCONNECTED = 0x55;
    public static final int EVENT_COMMAND_EXECUTION_RESULT_NULL_WHEN_CONNECTION_SUCCESS = 0x57;
    public static final int EVENT_XML_PARSING_ERROR = 0x56;
    public static final int EVENT_RESULT_FAILED = 0x59;
    public static final int EVENT_UNEXCEPTED_EXCEPTION = 0x58;
    public static final int EVENT_RESULT_CANCEL = 0x5E;
    public static final int EVENT_CONNECTION_FILE_NOT_FOUND = 0x61;
    public static final int EVENT_FIRMWARE_NOT_SUPPORTED = 0x5F;
    public static final int EVENT_PARAMETER_INVALID = 0x5A;
    public static final int EVENT_COMMAND_EXECUTION_RESULT_NOT_EXPECTED_WHEN_CONNECTION_SUCCESS = 0x5B;
    public static final int EVENT_UNEXCEPTED_RESULT = 0x5C;
    public static final int EVENT_UNSUPPORTED_ENCODING_EXCEPTION = 0x5D;
    public static final int EVENT_CONNECTION_EXCEPTION = 0x67;
    public static final int EVENT_QUERY_INSTALL_STATION_NO_NETWORK = 0x68;
    public static final int EVENT_MOVED_TEMPORARILY = 0x69;
    public static final int EVENT_NO_CONTENT_RESOURCE_ADDED = 0x71;
    public static final int EVENT_FORCE_SSL_REDIRECT = 0x70;
    public static final int EVENT_PERMISSION_DENIED = 0x72;
    public static final int EVENT_NEED_TWO_STEP_VERIFY = 0x73;
    public static final int EVENT_MEDIALIB_DISABLED = 0x74;
    public static final int EVENT_CERTIFICATE_EXCEPTION = 0x66;
    public static final int EVENT_OUTOF_MAX_NUMBER = 0x64;
    public static final int EVENT_UNEXCEPTED_EOFEXCEPTION = 0x65;
    /**
     * These three are in decimal: 96, 98 and 99 equal 0x60, 0x62 and 0x63. They fill gaps between
     * the hex codes, so no two constants in this class share a value.
     */
    public static final int EVENT_UNEXCEPTED_IOEXCEPTION = 96;
    public static final int EVENT_UNEXCEPTED_SOCKETEXCEPTION = 98;
    public static final int EVENT_UNEXCEPTED_UNSUPPORTEDENCODINGEXCEPTION = 99;

    /**
     * The class has only static constants, so an instance carries no state.
     */
    public QCL_CommandResult() {
    }
}
