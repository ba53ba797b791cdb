package com.valvora.sikcore.shell

/**
 * 类描述：数据模型
 */
data class ShellResult(val code: Int = 0, val successMsg: String = "", val errorMsg: String = "")
