// Stand-in for the card host SDK's request flag (com.oplus.pantanal.seedling): start or end a card.
package com.oplus.pantanal.seedling.bean

enum class SeedlingIntentFlagEnum {
    START,
    END
}
