/*
 * Path-string and File helpers for opening streams, checking, creating and deleting files and
 * folders, and reading or writing whole contents. The throwing helpers reject an empty path with
 * FileExtensionException, while the Boolean helpers return false instead. write relies on
 * createNewFile, which in turn relies on exists.
 */
package com.valvora.sikcore.extension

import com.valvora.sikcore.exception.FileExtensionException
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Opens with append off, so any existing content is truncated.
 */
@Throws(FileNotFoundException::class)
fun File.outputStream(): FileOutputStream = FileOutputStream(this,false)
/**
 * 调取文件的输出流类
 */
@Throws(FileExtensionException::class, IOException::class)
fun String.fileOutputStream(): FileOutputStream {
    if(this.isEmpty()) throw FileExtensionException(FileExtensionException.FILE_PATH_ERROR)
    val file = File(this)
    if(!file.exists()){
        // Parent folders are made first because File.createNewFile throws IOException when the
        // parent directory is missing.
        file.parentFile?.mkdirs()
        file.createNewFile()
    }
    return FileOutputStream(file)
}
/**
 * 获取文件
 */
fun String.file() : File {
    if(this.isEmpty()) throw FileExtensionException(FileExtensionException.FILE_PATH_ERROR)
    if(!File(this).exists()) throw FileExtensionException(FileExtensionException.FILE_NOT_EXIST_ERROR)
    return File(this)
}
/**
 * 获取文件夹，没有会自动创建
 */
@Throws(FileExtensionException::class)
fun String.folder() : File {
    if(this.isEmpty()) throw FileExtensionException(FileExtensionException.FILE_PATH_ERROR)
    return File(this).apply {
        if(!this.exists()){
            this.mkdirs()
        }
    }
}

/**
 * 获取文件输入流
 */
@Throws(FileExtensionException::class, FileNotFoundException::class)
fun String.fileInputStream(): FileInputStream {
    if(this.isEmpty()) throw FileExtensionException(FileExtensionException.FILE_PATH_ERROR)
    if(!File(this).exists()) throw FileExtensionException(FileExtensionException.FILE_NOT_EXIST_ERROR)
    return FileInputStream(File(this))
}

/**
 * 判断文件是否存在
 */
fun String.exists() :Boolean {
    return if(this.isEmpty()) false
    else File(this).exists()
}

/**
 * 删除文件
 */
fun String.deleteIfExists() :Boolean{
    return if(this.isEmpty() || !File(this).exists()) false
    else File(this).delete()
}

/**
 * Creates the whole path as folders, even when it names a file; an empty path is ignored.
 */
fun String.existsAndCreateFolder(){
    if(this.isNotEmpty()){
        File(this).apply {
            mkdirs()
        }
    }
}

/**
 * 创建文件
 * @return Boolean 是否创建成功
 */
fun String.createNewFile() :Boolean{
    // An existing path counts as success, so write then overwrites that file instead of skipping
    // it.
    return if(this.isEmpty()) false
    else if(this.exists()) true
    else File(this).createNewFile()
}
/**
 * 写入数据
 * @param data ByteArray 需要写入的数据
 */
@Throws(IOException::class)
fun String.write(data: ByteArray){
    // When createNewFile returns false, for example on an empty path, nothing is written and no
    // error is raised.
    if(this.createNewFile()){
        FileOutputStream(File(this)).use {
            it.write(data)
        }
    }
}


/**
 * 获取数据
 */
val String.data: String
    @Throws(FileExtensionException::class, IOException::class)
    get() = fileInputStream().run {
        // Decodes the bytes with the platform default charset.
        val str = String(this.readBytes())
        this.close()
        str
    }
