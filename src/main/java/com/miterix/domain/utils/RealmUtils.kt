/*
 * Wraps Realm's default instance in one-shot helpers. Writes (insert, upsert, delete) are launched
 * on a shared IO coroutine scope and return at once. Each write runs in its own transaction, and
 * any error is logged and toasted. Reads run on the caller's thread. They detach results with
 * copyFromRealm before the instance closes, and return a fresh `newInstance()` or an empty list
 * when nothing matches or the query fails.
 */
package com.miterix.domain.utils

import com.valvora.alogx.ALog
import com.miterix.shared.utils.toast.ToastUtils
import io.realm.Realm
import io.realm.RealmModel
import io.realm.Sort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * realmUtils封装类
 */
object RealmUtils {
    
    // 写操作在IO线程执行，SupervisorJob保证单个任务失败不影响其他任务
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 定义一个辅助函数，用于简化获取Realm实例和处理逻辑的样板代码
    private inline fun <T> withRealm(block: Realm.() -> T): T {
        // Each call opens its own instance and closes it in `finally`, so any managed object it
        // returns would be unusable afterwards.
        val realm = Realm.getDefaultInstance()
        try {
            return realm.block()
        } finally {
            // 确保Realm实例被关闭
            if (!realm.isClosed) {
                realm.close()
            }
        }
    }
    
    // 定义一个错误处理函数
    private fun handleError(e: Exception) {
        ALog.e("数据库错误", e.toString())
        ALog.e("数据库错误", e.stackTraceToString())
        ToastUtils.toast(e.toString())
    }

    /**
     * 存储过程(有则更新)
     */
    fun addOrUpdate(response: RealmModel) {
        // Fire-and-forget: the caller returns before the write happens and never sees its errors,
        // so a following read may not yet see the change.
        ioScope.launch {
            try {
                withRealm {
                    executeTransaction {
                        // Rows whose primary key already exists are replaced instead of raising a
                        // duplicate-key error.
                        it.insertOrUpdate(response)
                    }
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    /**
     * 存储过程
     */
    fun add(response: RealmModel) {
        ioScope.launch {
            try {
                withRealm {
                    executeTransaction {
                        // Unlike the upsert, an existing primary key makes this throw, which ends
                        // up in handleError.
                        it.insert(response)
                    }
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    /**
     * 清除表
     */
    fun <T : RealmModel> clear(clazz: Class<T>) {
        ioScope.launch { //  使用IO
            try {
                withRealm {
                    executeTransaction {
                        it.delete(clazz)
                    }
                }
            } catch (e: Exception) {
               handleError(e)
            }
        }
    }

    fun <T : RealmModel> clear(clazz: Class<T>, key: String, value: String) {
        ioScope.launch {
            try {
                withRealm {
                    executeTransaction {
                        // String equality on the named field. If no row matches, nothing is
                        // deleted and no error is raised.
                        it.where(clazz).equalTo(key, value).findAll().deleteAllFromRealm()
                    }
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    fun clearAll() {
        ioScope.launch {
            try {
                withRealm {
                    executeTransaction {
                        // Empties every table in the default realm, not just one class.
                        it.deleteAll()
                    }
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    /** 获取查询表，count 未使用 **/
    @JvmOverloads
    fun <T : RealmModel> getFirstData(clazz: Class<T>, count: Int = 0): T {
        return try {
            // Both a missing row and an empty record yield a default-constructed object, so
            // callers cannot tell them apart; T needs a public no-arg constructor.
            withRealm {
                where(clazz).findFirst()?.let { copyFromRealm(it) } ?: clazz.newInstance()
            }
        } catch (e: Exception) {
            handleError(e)
            clazz.newInstance()
        }
    }

    /** 按mac地址查询表 **/
    fun <T : RealmModel> getFirstData(clazz: Class<T>, macaddress: String): T {
        return try {
            // Uses a fixed field name instead of a caller-supplied key.
            withRealm {
                // The MAC is the machine id, the key MachineModel is stored under.
                where(clazz).equalTo("machine_id", macaddress).findFirst()?.let { copyFromRealm(it) } ?: clazz.newInstance()
            }
        } catch (e: Exception) {
            handleError(e)
            clazz.newInstance()
        }
    }

    /** 获取查询表，count 未使用 **/
    @JvmOverloads
    fun <T : RealmModel> getDatas(clazz: Class<T>, count: Int = 0): List<T> {
        return try {
            // copyFromRealm turns the live results into a plain list that stays valid after the
            // instance closes.
            withRealm {
                where(clazz).findAll()?.let { copyFromRealm(it) } ?: ArrayList()
            }
        } catch (e: Exception) {
            handleError(e)
            ArrayList()
        }
    }

    /** 查询符合条件的表 **/
    @JvmOverloads
    fun <T : RealmModel> getDatas(clazz: Class<T>, key: String, value: String, count: Int = 0): List<T> {
        return try {
            withRealm {
                where(clazz).equalTo(key, value).findAll()?.let { copyFromRealm(it) } ?: ArrayList()
            }
        } catch (e: Exception) {
            handleError(e)
            ArrayList()
        }
    }

    /** 查询符合条件的表 **/
    @JvmOverloads
    fun <T : RealmModel> getDatas(clazz: Class<T>, key: String, value: String, sortName: String, count: Int = 0): List<T> {
        return try {
            // Filters first, then sorts ascending by sortName; for example, values 3, 1, 2 come
            // back as 1, 2, 3.
            withRealm {
                where(clazz).equalTo(key, value).findAll().sort(sortName, Sort.ASCENDING)?.let { copyFromRealm(it) } ?: ArrayList()
            }
        } catch (e: Exception) {
            handleError(e)
            ArrayList()
        }
    }

    /** 查询符合条件的表 **/
    @JvmOverloads
    fun <T : RealmModel> getData(clazz: Class<T>, key: String, value: String, count: Int = 0): T {
        return try {
            // Same as the key/value list query, but keeps only the first match, or a new instance
            // if there is none.
            withRealm {
                where(clazz).equalTo(key, value).findFirst()?.let { copyFromRealm(it) } ?: clazz.newInstance()
            }
        } catch (e: Exception) {
            handleError(e)
            clazz.newInstance()
        }
    }
}
