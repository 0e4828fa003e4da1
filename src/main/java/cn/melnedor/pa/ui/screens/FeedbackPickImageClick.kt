package cn.melnedor.pa.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class FeedbackPickImageClick(private val pickImage: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit {
    override fun invoke() {
        pickImage.launch("image/*")
    }
}
