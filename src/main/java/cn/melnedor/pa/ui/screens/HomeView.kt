/*
 * A closed set of three home views: Projects, Admin and Services.
 */
package cn.melnedor.pa.ui.screens

enum class HomeView { Projects, Admin, Services }
