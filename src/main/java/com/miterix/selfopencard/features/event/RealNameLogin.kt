package com.miterix.selfopencard.features.event

import com.miterix.domain.audit.realname.model.login.RealNameLoginReq
import com.miterix.domain.audit.realname.repository.AuditRealNameRepository

suspend fun realNameLogin(realNameRepository: AuditRealNameRepository) {
    val req = RealNameLoginReq()
    realNameRepository.login(req)
}
