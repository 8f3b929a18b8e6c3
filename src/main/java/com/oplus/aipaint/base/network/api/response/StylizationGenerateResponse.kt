/*
 * Response envelope typed to a StylizationTask payload, adding nothing to ApiResponse.
 */
package com.oplus.aipaint.base.network.api.response

import com.oplus.aipaint.base.network.api.entity.StylizationTask

class StylizationGenerateResponse : ApiResponse<StylizationTask>()
