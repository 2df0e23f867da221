package app

import android.graphics.Shader

/** Creates the shader to paint with for a given position (packed in a Long). */
interface ShaderProvider {

    fun createShader(position: Long): Shader
}
