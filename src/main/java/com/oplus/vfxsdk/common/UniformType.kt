/*
 * Lists the kinds of value a uniform can carry, from vectors and scalars to textures, framebuffers
 * and events.
 */
package com.oplus.vfxsdk.common

enum class UniformType {
    Vec2,
    Vec3,
    Vec4,
    Color,
    Int,
    Range,
    Float,
    UseFBO,
    FBO,
    Texture,
    fv,
    Event
}
