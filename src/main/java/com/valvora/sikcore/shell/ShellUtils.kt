/*
 * Runs one command in a child sh or su shell by writing the command, then exit, to the shell's
 * stdin. It collects stdout, stderr and the exit code into a ShellResult. Stderr is read on a
 * second thread while stdout is read here, and then the process is awaited. The finally block
 * closes the streams and destroys the process. Any exception is printed and gives code -1 with
 * whatever text was read.
 */
package com.valvora.sikcore.shell

import android.text.TextUtils
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * 类描述：Shell工具类
 */
object ShellUtils {

  private val LINE_SEP = System.getProperty("line.separator")

  /**
   * 描述：执行shell命令
   * @param cmd 执行命令
   * @param isRoot true 以root身份运行 默认false
   */
  fun execCmd(cmd: String, isRoot: Boolean = false, env: Array<String> = arrayOf()): ShellResult {
    var result = -1
    var os: DataOutputStream? = null
    var process: Process? = null
    var successReader: BufferedReader? = null
    var errorReader: BufferedReader? = null
    val successMsg = StringBuilder()
    val errorMsg = StringBuilder()

    try {
      // An empty env array, which is the default, gives the shell no environment variables,
      // because only null would inherit this process's environment.
      process = Runtime.getRuntime().exec(if (isRoot) "su" else "sh", env, null)
      os = DataOutputStream(process.outputStream)
      // This check runs after the shell has started, and finally still destroys that shell.
      if (TextUtils.isEmpty(cmd)) {
        return ShellResult(-1, "", "命令为空")
      }
      os.write(cmd.toByteArray())
      os.writeBytes(LINE_SEP)
      os.flush()
      // Sending exit ends the shell after the command, so both streams reach end of file and the
      // read loops stop.
      os.writeBytes("exit$LINE_SEP")
      os.flush()

      successReader = BufferedReader(InputStreamReader(process.inputStream, "UTF-8"))
      errorReader = BufferedReader(InputStreamReader(process.errorStream, "UTF-8"))
      // Stderr is drained on its own thread so neither pipe fills while the other is read.
      val errorSource = errorReader
      val errorThread = Thread {
        try {
          val firstErrorLine = errorSource.readLine()
          if (firstErrorLine != null) {
            errorMsg.append(firstErrorLine)
            do {
              errorMsg.append("\n").append(errorSource.readLine() ?: break)
            } while (true)
          }
        } catch (e: IOException) {
          e.printStackTrace()
        }
      }
      errorThread.start()
      val firstSuccessLine = successReader.readLine()
      if (firstSuccessLine != null) {
        successMsg.append(firstSuccessLine)
        do {
          // Lines are joined with \n and get no trailing newline, so output lines a and b become
          // "a\nb". The break exits the loop at end of stream.
          successMsg.append("\n").append(successReader.readLine() ?: break)
        } while (true)
      }
      // Joining the thread here makes sure errorMsg is complete before the result is built.
      errorThread.join()

      result = process!!.waitFor()
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      try {
        os?.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }

      try {
        successReader?.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }

      try {
        errorReader?.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }

      process?.destroy()
    }

    return ShellResult(result, successMsg.toString(), errorMsg.toString())
  }

  fun execCmd(cmd: String): ShellResult {
    return execCmd(cmd, false, arrayOf())
  }

  fun execCmd(cmd: String, isRoot: Boolean): ShellResult {
    return execCmd(cmd, isRoot, arrayOf())
  }

}
