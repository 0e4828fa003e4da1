/*
 * Two picker modes, Material and MentorAttachment; their order of declaration sets their ordinal
 * values.
 */
package cn.melnedor.pa.ui.screens

internal enum class PickerMode { Material, MentorAttachment }
