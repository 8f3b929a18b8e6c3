package com.oplus.aiunit.open.aigcmark.media

import com.oplus.aisubsystem.core.client.AiSettings

/**
 * A class that stores various settings for media marking operations.
 *
 * Currently, no specific settings are defined.
 *
 * The [Builder] class is used to construct [MediaMarkSettings] instances. Since no specific
 * parameters are required at this time, the builder does not provide any setters. It simply
 * creates a default instance of [MediaMarkSettings] when [build] is called.
 *
 */
class MediaMarkSettings: AiSettings() {

    /**
     * Builder class for constructing [MediaMarkSettings] instances.
     *
     * This builder currently does not expose any settings, but it provides a [build] method
     * to create a [MediaMarkSettings] instance.
     */
    class Builder: SettingBuilder() {
        /**
         * Builds and returns a [MediaMarkSettings] instance with default values.
         *
         * @return A new [MediaMarkSettings] instance.
         */
        fun build() = buildSettings(MediaMarkSettings::class.java)
    }

    /**
     * Both factories give the same result, because Builder has no setters: build() equals build {}
     * with an empty block. Each call makes a new Builder, so nothing carries over between
     * instances. A setter added to Builder takes effect only through build(block) or a Builder
     * used directly.
     */
    companion object {
        /**
         * Creates a [MediaMarkSettings] instance with default values.
         *
         * This function simplifies the creation of a [MediaMarkSettings] instance by directly
         * using the builder's default configuration.
         *
         * @return A new [MediaMarkSettings] instance with default values.
         */
        @JvmStatic
        fun build() = Builder().build()

        /**
         * Creates a [MediaMarkSettings] instance using a builder pattern.
         *
         * This function allows for fluent configuration of the settings, although currently
         * no specific settings are defined in the builder.
         *
         * @param block A lambda function to configure the builder.
         * @return A new [MediaMarkSettings] instance configured according to the provided builder actions.
         */
        @JvmStatic
        fun build(block: (Builder.() -> Unit)) = Builder().apply(block).build()
    }
}
