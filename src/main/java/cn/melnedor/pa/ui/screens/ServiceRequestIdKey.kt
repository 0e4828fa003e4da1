/*
 * Maps a ServiceRequest to its id, so each request row can be keyed by id.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.ServiceRequest

internal object ServiceRequestIdKey : (ServiceRequest) -> Any? {
  override fun invoke(request: ServiceRequest): Any? = request.id
}
