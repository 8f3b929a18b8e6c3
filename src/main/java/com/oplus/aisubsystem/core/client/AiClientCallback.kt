package com.oplus.aisubsystem.core.client

/**
 * Listener for the AI unit's state (IAiClient.registerUnitStatus).
 */
interface AiClientCallback
