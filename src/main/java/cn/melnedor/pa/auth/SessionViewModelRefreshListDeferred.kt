/*
 * Fetches my-projects info from ApiClient.
 */
package cn.melnedor.pa.auth

import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.ProjectsResponse

/** 拉取我的项目信息，结果以 Result 返回。 */
internal class SessionViewModelRefreshListDeferred {
    /**
     * Thrown errors become a failed Result instead of escaping to the caller.
     */
    suspend operator fun invoke(): Result<ProjectsResponse> = runCatching { ApiClient.myProjectsInfo() }
}
