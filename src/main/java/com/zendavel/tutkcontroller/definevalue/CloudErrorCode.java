/*
 * Holds the integer result codes for cloud API calls, where zero means no result code.
 */
package com.zendavel.tutkcontroller.definevalue;

public class CloudErrorCode {
    //region CloudAPI Error Code
    public static final int CLOUDAPI_RESULT_NONE                            = 0;
    /**
     * General request failures share the 10000xx block, apart from the authorization-header code
     * at 1019999.
     */
    public static final int CLOUDAPI_RESULT_SERVER_ERROR                    = 1000001;
    public static final int CLOUDAPI_RESULT_UNKNOWN_API                     = 1000002;
    public static final int CLOUDAPI_RESULT_PARAMETER_VALIDATED_ERROR       = 1000003;
    public static final int CLOUDAPI_RESULT_PARSING_JSON_FAILED             = 1000004;
    public static final int CLOUDAPI_RESULT_ENCODE_DECODE_PARAMETERS_FAILED = 1000005;
    public static final int CLOUDAPI_RESULT_AUTHORIZATION_HEADER_FAILED     = 1019999;

    /**
     * Token and permission codes; the two 900000x values are named after the HTTP 4xx and 5xx
     * status classes rather than a server code.
     */
    public static final int CLOUDAPI_RESULT_INVALID_ACCESS_TOKEN            = 1013001;
    public static final int CLOUDAPI_RESULT_PERMISSION_DENIED               = 1013002;
    public static final int CLOUDAPI_RESULT_STATUS_4xx_INVALID_ACCESS_TOKEN = 9000001;
    public static final int CLOUDAPI_RESULT_STATUS_5xx_CONNECT_SERVER_FAILED= 9000002;

    /**
     * The biometric limit code and the cloud access permission code sit in blocks of their own,
     * apart from the others.
     */
    public static final int CLOUDAPI_RESULT_BIOMETRIC_AUTHENTICATION_LIMIT_EXCEEDED = 1004027;

    public static final int CLOUDAPI_RESULT_NO_CLOUD_ACCESS_PERMISSION = 1020027;

    //endregion
}
