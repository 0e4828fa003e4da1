/*
 * Turns any failure into one line a user can read: the app's own ApiException texts as they are,
 * the server's explanation of an HTTP error when it gives one, and the TABLE texts otherwise.
 */
package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import java.io.IOException
import retrofit2.HttpException

/** 服务端在错误响应体里给出的说明（detail / error / msg）；没有时为 null。 */
fun serverErrorMessage(e: HttpException): String? = parseHttpError(e).message

/**
 * 给用户看的错误提示：ApiException 用自身文案；HTTP 错误优先用服务端说明，否则按状态码
 * （401 为登录失效）；网络层 IOException 为「网络不可用」；其余用异常自身信息，没有时为「操作失败」。
 */
fun friendlyMessage(e: Throwable): String = when (e) {
    is ApiException -> e.message ?: L("common.opFailRetry")
    is HttpException -> serverErrorMessage(e)
        ?: if (e.code() == 401) L("api.unauthorized") else Lf("api.http", e.code())
    is IOException -> L("common.netFail")
    else -> e.message ?: L("common.opFailRetry")
}

@JvmName("friendlyMessageOf")
fun Throwable.friendlyMessage(): String = friendlyMessage(this)
