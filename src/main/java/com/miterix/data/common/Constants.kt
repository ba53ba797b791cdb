/*
 * Declares Constants as a singleton object that has no members.
 */
package com.miterix.data.common

object Constants {

}
