/*
 * Hilt entry point that lets code outside constructor injection fetch the singleton repositories;
 * auditRealNameRepository yields the selector binding from RealNameModule.
 */
package com.miterix.ui_base.di

import com.miterix.domain.audit.realname.repository.AuditRealNameRepository
import com.miterix.domain.billing.repository.BillingRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface RepositoryEntryPoint {
    fun auditRealNameRepository(): AuditRealNameRepository
    fun billingRepository(): BillingRepository
}
