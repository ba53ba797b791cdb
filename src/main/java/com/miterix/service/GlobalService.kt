/*
 * Holds one shared instance of each service interface in a singleton object.
 */
package com.miterix.service

object GlobalService {
    /**
     * Reading any of these before it is assigned throws UninitializedPropertyAccessException, so
     * each must be set before first use.
     */
    lateinit var configService: ConfigService
    lateinit var operationService: OperationService
    lateinit var queryService: QueryService
    lateinit var downloadService: DownloadService
    lateinit var cwdrRecordService: CwdrRecordService
}
