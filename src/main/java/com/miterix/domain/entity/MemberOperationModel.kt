/*
 * Pairs an operation type with its icon, display name and main-operation flag.
 */
package com.miterix.domain.entity

data class MemberOperationModel constructor(
    val icon: Int,
    val operationName: String,
    val operationType: MemberOperationTypeEnum,
    val isMainOperation: Boolean
)
