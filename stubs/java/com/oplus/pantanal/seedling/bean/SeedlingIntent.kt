// Stand-in for the card host SDK's request (com.oplus.pantanal.seedling): what an app sends to the
// card host to start or end one of its cards.
package com.oplus.pantanal.seedling.bean

import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

class SeedlingIntent(
    val businessCode: String,
    val flag: SeedlingIntentFlagEnum,
    val businessData: JSONObject? = null,
    val options: SeedlingCardOptions? = null
) {
    var serviceInstanceId: String = ""
}
