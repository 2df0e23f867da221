package app

import android.graphics.Shader

// provider that always returns the given shader
fun shaderProvider(shader: Shader): ShaderProvider {
    return object : ShaderProvider {
        /**
         * Position is ignored; every call returns the same shader instance.
         */
        override fun createShader(position: Long): Shader {
            return shader
        }
    }
}
