/*
 * Response envelope typed to an Export payload, adding nothing to ApiResponse.
 */
package com.oplus.aipaint.base.network.api.response

import com.oplus.aipaint.base.network.api.entity.Export

class ExportResponse : ApiResponse<Export>()
