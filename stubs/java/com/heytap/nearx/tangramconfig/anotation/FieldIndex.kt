// Stand-in for the remote-config SDK's annotation that binds an entity field to a config column
// (1-based); the stand-in TangramConfigCtrl fills entities through it.
package com.heytap.nearx.tangramconfig.anotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)
