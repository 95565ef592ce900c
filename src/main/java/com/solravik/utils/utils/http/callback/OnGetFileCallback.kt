package com.solravik.utils.utils.http.callback

/**
 * 下载文件完成回调
 */
interface OnGetFileCallback {
    /**
     * 如果下载文件成功,该回调会返回下载的文件的保存路径
     */
    fun onGetFile(savePath: String)
}
