/*
 * A Realm record looked up by idCard. Its companion helpers load, delete and add-or-update records
 * through RealmUtils.
 */
package com.miterix.domain.entity

import com.miterix.domain.utils.RealmUtils
import io.realm.RealmObject
import io.realm.annotations.RealmClass
import kotlin.jvm.JvmStatic

@RealmClass
open class NoCardRetryModel : RealmObject() {

    var idCard = ""
    var SerialNum = ""
    var today = ""

    /**
     * Returns true only when all three fields are empty. Any single non-empty field makes the
     * record non-empty.
     */
    fun isEmpty(): Boolean {
        return !(idCard.isNotEmpty() || SerialNum.isNotEmpty() || today.isNotEmpty())
    }

    companion object {

        @JvmStatic
        @Throws(IllegalAccessException::class, InstantiationException::class)
        fun getData(id: String?): NoCardRetryModel {
            // A null id throws at the non-null assertion before RealmUtils is called. The cast
            // throws unless the result is a NoCardRetryModel.
            return RealmUtils.getData(NoCardRetryModel::class.java, "idCard", id!!) as NoCardRetryModel
        }

        @JvmStatic
        fun remove(id: String?) {
            RealmUtils.clear(NoCardRetryModel::class.java, "idCard", id!!)
        }

        @JvmStatic
        fun save(noCardRetryModel: NoCardRetryModel) {
            RealmUtils.addOrUpdate(noCardRetryModel)
        }

    }

}
