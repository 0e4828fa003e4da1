/*
 * Creates a project from a document URI. It takes a title from the document's display name, copies
 * the content to a temp file, creates the project and uploads the file. On success it clears the
 * create form, reloads the session's project list and navigates to the project route. Any failure
 * goes into createErr. Every exit path sets creating to false, but the function never sets it to
 * true.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.ui.util.copyUriToTempFile
import cn.melnedor.pa.ui.util.displayNameOf

suspend fun createProjectFromUri(
  context: Context,
  uri: Uri,
  createErr: MutableState<String>,
  creating: MutableState<Boolean>,
  newStage: MutableState<String>,
  session: SessionViewModel,
  nav: NavHostController,
  newName: MutableState<String>,
  showCreate: MutableState<Boolean>
) {
  // Project name is the file name without its extension
  val s = displayNameOf(
    context, uri
  )
  // For example, "report.final.pdf" becomes "report.final" and a name with no dot stays whole,
  // while a null name or ".pdf" gives an empty string.
  val baseName = (s.orEmpty()).substringBeforeLast('.').trim()
  val name = baseName.ifEmpty { L ("home.unnamedProject")
  }
  val file = copyUriToTempFile(
    context, uri
  )
  // A failed copy reports an error and returns before any network call is made.
  if (file == null) {
    setCreateErr(
      createErr = createErr,
      value = Lf (
        "upload.failed", L ("upload.noExt")
      )
    )
    setCreating(
      creating = creating,
      value = false
    )
    return
  }
  // Both calls sit inside one runCatching, so a failure in either one gives a failure result.
  val result = runCatching {
    val project = ApiClient.createProject (
      name = name, stage = newStageValue(
        newStage = newStage
      )
    )
    val response = ApiClient.uploadMaterial(
      pid = project.id, file = file
    )
    project to response.autoEvaluate
  }
  val tuple = result.getOrNull()
  if (tuple != null) {
    val (project, autoEvaluate) = tuple
    setNewName(
      newName = newName, value = ""
    )
    setNewStage(
      newStage = newStage, value = ""
    )
    setShowCreate(
      showCreate = showCreate, value = false
    )
    session.reloadProjects()
    // When the upload response asks for auto-evaluation, the pid and a null scene are stored in
    // the shared PendingAutoEval holder before navigating.
    if (autoEvaluate) {
      ApiClient.PendingAutoEval.pid = project.id
      ApiClient.PendingAutoEval.scene = null
    }
    nav.navigate(
      route = "project" + "/" + project.id
    )
  }
  val failure = result.exceptionOrNull()
  // A failure whose exception has no message falls back to a localized text.
  if (failure != null) {
    setCreateErr(
      createErr = createErr, value = failure.message?:L("admin.createFail")
    )
  }
  // This runs after both the success and the failure branch.
  setCreating(
    creating = creating, value = false
  )
}

// 创建表单状态的读写
private fun setCreateErr(createErr: MutableState<String>, value: String) { createErr.value = value }

private fun setCreating(creating: MutableState<Boolean>, value: Boolean) { creating.value = value }

private fun setNewName(newName: MutableState<String>, value: String) { newName.value = value }

private fun setNewStage(newStage: MutableState<String>, value: String) { newStage.value = value }

private fun setShowCreate(showCreate: MutableState<Boolean>, value: Boolean) { showCreate.value = value }

private fun newStageValue(newStage: MutableState<String>): String = newStage.value
