/*
 * Click callback that reruns the project load with the screen state it was built with. It keeps no
 * logic of its own. Every flag, list and holder is forwarded unchanged to load, which fills them
 * in.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.network.HistoryMessage
import cn.melnedor.pa.network.Mentionable
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ProjectMaterial
import cn.melnedor.pa.network.Scene
import cn.melnedor.pa.network.TeamResponse
import cn.melnedor.pa.network.TodoItem
import cn.melnedor.pa.network.TrashItem

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

/**
 * The fields are shared references, so load writes straight into the caller's state. isBoardAdmin
 * is a read-only State, so load can read it but not set it. evalFinished is a plain Ref.BooleanRef
 * box. It can be changed in place, but unlike the MutableState fields, changing it does not
 * trigger recomposition.
 */
class LoadProjectClick(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val pid: String,
    private val isMentor: Boolean,
    private val canWrite: Boolean,
    private val session: SessionViewModel,
    private val project: MutableState<Project?>,
    private val history: MutableState<List<HistoryMessage>>,
    private val historyTotal: MutableState<Int>,
    private val materials: MutableState<List<ProjectMaterial>>,
    private val reports: MutableState<List<EvaluationReport>>,
    private val evalTypes: MutableState<List<EvalType>>,
    private val todos: MutableState<List<TodoItem>>,
    private val trashItems: MutableState<List<TrashItem>>,
    private val team: MutableState<TeamResponse?>,
    private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
    private val mentionables: MutableState<List<Mentionable>>,
    private val sceneList: MutableState<List<Scene>>,
    private val selectedScene: MutableState<String?>,
    private val quotaAppStatus: MutableState<String?>,
    private val evalFinished: Ref.BooleanRef,
    private val evalActive: MutableState<Boolean>,
    private val nav: NavHostController,
    private val uploadNotice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional and must follow load's parameter order. Several neighbours
        // share a type, so a swap would still compile. isMentor and canWrite are both Boolean.
        // loading and evalActive are both MutableState<Boolean>. errorMsg, selectedScene,
        // quotaAppStatus and uploadNotice are all MutableState<String?>.
        load(
            scope, loading, errorMsg, pid, isMentor, canWrite,
            session, project, history, historyTotal, materials,
            reports, evalTypes, todos, trashItems,
            team, isBoardAdmin, mentorMsgs, mentionables, sceneList, selectedScene,
            quotaAppStatus, evalFinished, evalActive, nav, uploadNotice,
        )
    }
}
