/*
 * A two-state success or failure outcome carrying no code or payload.
 */
package com.miterix.domain.cwdr.enums

enum class StatusEnum {
	SUCCESS, FAIL
}
