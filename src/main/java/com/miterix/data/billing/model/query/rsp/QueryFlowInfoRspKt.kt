/*
 * Declares QueryFlowInfoRspKt, a class with no constructor parameters, properties or methods.
 */
package com.miterix.data.billing.model.query.rsp

class QueryFlowInfoRspKt
