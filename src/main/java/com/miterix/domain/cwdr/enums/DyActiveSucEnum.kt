package com.miterix.domain.cwdr.enums

/**
 * 激活结果枚举
 * SUCCESS激活成功 FAIL激活失败
 */
enum class DyActiveSucEnum {
	/**
	 * This has the same two values as StatusEnum, but the types are separate and not
	 * interchangeable.
	 */
	SUCCESS, FAIL
}
