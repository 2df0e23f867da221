/*
 * Stand-in for the app's OpenGL 3D scene engine, which exists nowhere in this source nor in a
 * served package: its scene (LayoutOwner: meshes, lights, camera), textures and texture cache,
 * sprite drawer (GlDrawer), OBJ model loader, glyph bitmaps, and the small helpers the renderers
 * call (StepTimer, GLUtil, Context.loadBytes). The first-commit renderers o/BaseGlRenderer.java,
 * o/GlSprite.java, o/SkyplotRenderer.java and o/SatelliteRenderer.java run on it: the scene keeps
 * what it is given, a frame is cleared to the sprite's colour and nothing else is drawn; models
 * load their parts (vertices and faces), textures keep their bytes.
 */
package o

import android.graphics.Bitmap
import android.opengl.GLES10
import java.io.InputStream
import javax.microedition.khronos.opengles.GL10

/** The scene of a renderer: its meshes, lights, camera and background. */
class LayoutOwner {
    private val meshes = ArrayList<Mesh>()
    private val lights = ArrayList<FloatArray>()
    private val camera = CameraPose()
    private var background = Color2()

    fun setBackground(red: Int, green: Int, blue: Int) {
        background = Color2(red, green, blue)
    }

    fun getCamera(): CameraPose = camera

    /** Distance of the first mesh hit by the ray from [origin] along [direction] within [maxDistance], first in the result; the stand-in hits nothing (1E12). */
    fun intersect(origin: Vector3, direction: Vector3, maxDistance: Float): Array<Any> = arrayOf(1E12f)

    fun addMesh(mesh: Mesh) {
        if (!meshes.contains(mesh)) meshes.add(mesh)
    }

    /** Transform caches: nothing cached here. */
    fun update() {}

    /** The sprite is the frame drawn into; nothing to register. */
    fun add(sprite: GlSprite) {}

    /** Draws nothing: the frame keeps the sprite's clear colour. */
    fun draw(sprite: GlSprite) {}

    /** Adds a light at [position] with its colour; returns its id. */
    fun addLight(position: Vector3, red: Float, green: Float, blue: Float): Int {
        lights.add(floatArrayOf(position.x, position.y, position.z, red, green, blue, 0f, 0f, 0f))
        return lights.size - 1
    }

    fun setLightPosition(id: Int, x: Float, y: Float, z: Float) {
        lights[id][0] = x; lights[id][1] = y; lights[id][2] = z
    }

    fun setLightColor(id: Int, red: Float, green: Float, blue: Float) {
        lights[id][3] = red; lights[id][4] = green; lights[id][5] = blue
    }

    fun setLightVector(id: Int, direction: Vector3) {
        lights[id][6] = direction.x; lights[id][7] = direction.y; lights[id][8] = direction.z
    }
}

/** A texture: the image's bytes or bitmap, kept. */
class Texture private constructor(val bytes: ByteArray?, val bitmap: Bitmap?) {
    var mipmap = false

    constructor(bytes: ByteArray?) : this(bytes, null)
    constructor(stream: InputStream) : this(stream.use { it.readBytes() }, null)
    constructor(bitmap: Bitmap, useAlpha: Boolean) : this(null, bitmap)

    fun byteSize(): Int = bytes?.size ?: bitmap?.byteCount ?: 0
}

/** The textures of the scene by name, one shared cache. */
class TextureCache private constructor() {
    private val textures = LinkedHashMap<String, Texture>()

    @Synchronized fun put(name: String, texture: Texture) { textures[name] = texture }
    @Synchronized fun clear() = textures.clear()
    @Synchronized fun count(): Int = textures.size
    @Synchronized fun byteSize(): Long = textures.values.sumOf { it.byteSize().toLong() }
    /** Position of [name] in the cache, -1 when it isn't there. */
    @Synchronized fun indexOf(name: String): Int = textures.keys.indexOf(name)

    companion object {
        private val instance = TextureCache()
        @JvmStatic fun getInstance(): TextureCache = instance
    }
}

/** Draws a sprite's frame: it clears it to a colour; textures are not drawn. */
class GlDrawer {
    private var color = Color2()

    fun init(gl: GL10?, width: Int, height: Int) {}
    fun remove(tag: ShaderTag?) {}
    fun release() {}
    fun setColor(c: Color2) { color = c }
    fun updateTexture() {}

    fun clear(c: Color2) {
        GLES10.glClearColor(c.floatRed(), c.floatGreen(), c.floatBlue(), 1f)
        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT or GLES10.GL_DEPTH_BUFFER_BIT)
    }

    fun finish() {}

    fun draw(texture: Texture?, sprite: GlSprite, texId: Int, uLeft: Int, vTop: Int, uRight: Int, vBottom: Int,
             left: Int, alpha: Boolean, filter: Boolean, top: Int, right: Int, bottom: Int, r: Int, g: Int, b: Int) {}
}

/** A listener of a sprite; the sprite drops it once [removed]. */
open class SpriteListener {
    @JvmField var removed = false
    open fun detach(sprite: GlSprite) {}
}

/** The decoder of a sprite's texture; a sprite only holds one. */
class Decoder

/** Loads an OBJ model: one mesh per object or group, from its vertices and faces, scaled. */
object ObjLoader {
    @JvmStatic
    fun load(obj: InputStream, mtl: InputStream, scale: Float): Array<Mesh> {
        val parts = ArrayList<Mesh>()
        val v = ArrayList<FloatArray>()
        var part: Mesh? = null
        obj.bufferedReader().forEachLine { line ->
            val t = line.trim().split(Regex("\\s+"))
            when (t[0]) {
                "o", "g" -> { part = Mesh(4); part!!.setName(t.getOrElse(1) { "" }); parts.add(part!!) }
                "v" -> v.add(floatArrayOf(t[1].toFloat() * scale, t[2].toFloat() * scale, t[3].toFloat() * scale))
                "f" -> {
                    if (part == null) { part = Mesh(4); parts.add(part!!) }
                    val idx = t.drop(1).map { it.substringBefore('/').toInt() - 1 }
                    for (i in 1 until idx.size - 1) {
                        val a = v[idx[0]]; val b = v[idx[i]]; val c = v[idx[i + 1]]
                        part!!.addTriangle(a[0], a[1], a[2], b[0], b[1], b[2], c[0], c[1], c[2])
                    }
                }
            }
        }
        mtl.close()
        return parts.toTypedArray()
    }
}

/** The glyph bitmaps of a text atlas, drawn one by one into a sprite. */
class GlyphBitmapList {
    private val bitmaps = ArrayList<Bitmap>()

    fun add(bitmap: Bitmap) { bitmaps.add(bitmap) }
    fun pack(packing: Int) {}

    /** Draws glyph [index] at [x], [y]; returns its size, so the text advances by its width. */
    fun draw(sprite: GlSprite, index: Int, x: Int, y: Int, flags: Int, alpha: Boolean, tint: Color2?): android.graphics.Point =
        android.graphics.Point(bitmaps[index].width, bitmaps[index].height)

    companion object {
        const val DEFAULT_PACKING = 0
    }
}

/** Logs how long the steps of a job take. */
class StepTimer(private val name: String) {
    private var start = 0L

    fun start(): StepTimer { start = System.currentTimeMillis(); return this }
    fun lap(step: String) = app.Logger4.d(name, "$step: ${System.currentTimeMillis() - start} ms")
    fun end(step: String) = lap(step)
}

/** OpenGL helpers. */
object GLUtil {
    /** Logs the last OpenGL error, if any. */
    @JvmStatic
    fun checkGlError() {
        val error = GLES10.glGetError()
        if (error != GLES10.GL_NO_ERROR) app.Logger4.w("GLUtil", "GL error $error")
    }
}

/** Reads the app's resources. */
object Context {
    /** Bytes of the raw or drawable resource [resId]. */
    @JvmStatic
    fun loadBytes(resId: Int): ByteArray =
        AppContext.get().resources.openRawResource(resId).use { it.readBytes() }
}
