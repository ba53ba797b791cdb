package com.miterix.domain.audit.realname.model.login

/**
 * Login request to the real-name audit vendor. The vendors build their login body from their own
 * defaults, so this request carries no field.
 */
class RealNameLoginReq
