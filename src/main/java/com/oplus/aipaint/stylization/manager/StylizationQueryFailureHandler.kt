/*
 * Forwards a failed stylization task query to the manager, passing the response code and the query
 * number it was issued under.
 */
package com.oplus.aipaint.stylization.manager

import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.network.api.response.ApiResponse

internal class StylizationQueryFailureHandler(
    private val manager: StylizationGenerateManager,
    private val response: ApiResponse<StylizationTask>,
    private val queryNumber: Int
) {

    suspend operator fun invoke() {
        manager.handleQueryFailure(response.code, queryNumber)
    }
}
