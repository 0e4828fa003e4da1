/*
 * Draws one ServiceCard for the request at the given index. The card's callback calls
 * session.loadServices(), so any action the card reports reloads the whole services list rather
 * than updating this one item.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.network.ServiceRequest

class ServicesItemContent(
	private val items: List<ServiceRequest>,
	private val session: SessionViewModel,
) {
	@Composable
	operator fun invoke(scope: LazyGridItemScope, index: Int) {
		ServiceCard(items[index]) { session.loadServices() }
	}
}
